/*
 * Caches the reading task's coin config items in a static list shared by every caller and reports
 * total and not-yet-collected coins from it. queryCoins answers at once when the cache holds
 * items. Otherwise it asks the task manager for the task config through a listener view. When that
 * view receives a gold number, it fetches the "reading_task" config, stores it and answers. The
 * callback may therefore run synchronously or later, and it is never run when the "reading_task"
 * task is absent.
 */
package com.dj.cihuai.gold;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.FloatConfig;
import com.torbedor.iReader.read.task.NewUserGoldDialogConfig;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ReadTaskView;
import com.torbedor.iReader.read.task.ReadTaskViewHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContinueReadCoinManager {

    /**
     * Static and shared by all callers; only setConfigItems replaces it, so once filled it keeps
     * its items until a new non-empty list arrives.
     */
    private final static List<ConfigItem> configItems = new ArrayList<>();

    private static final String TAG = "ContinueReadCoinManager";

    // Returns {total coins, coins not yet collected}, skipping cash and ad-free items
    private static int[] computeCoinTotals() {
        int totalCoin = 0;
        int remainCoin = 0;
        if (!Util.isEmpty(configItems)) {
            for (ConfigItem configItem : configItems) {
                if (configItem == null
                        || configItem.getCoin2Cash() == 1
                        || configItem.getNoAdTime() > 0) {
                    continue;
                }
                // Example: items {coin 10, status 1}, {coin 20, status 0} and {coin 50, coin2Cash
                // 1} give total 30 and remain 20, since the cash item is skipped and only the
                // status-1 item counts as collected.
                int coin = configItem.getCoin();
                totalCoin = totalCoin + coin;
                if(configItem.getStatus() != 1){
                    remainCoin = remainCoin + coin;
                }
            }
        }
        if(PluginRely.isDebuggable()){
            LOG.D(TAG, "totalCoin = "+ totalCoin+"\uff0cremainCoin = "+ remainCoin);
        }
        return new int[] {totalCoin,remainCoin};
    }

    /**
     * A null or empty list is ignored and the previous items stay; otherwise the cache is replaced
     * wholesale, not merged.
     */
    public static void setConfigItems(List<ConfigItem> configItemList) {
        if (!Util.isEmpty(configItemList)) {
            configItems.clear();
            configItems.addAll(configItemList);
        }
    }

    private static void registerCoinListener(final Callback2 callback, int position) {
        // The anonymous view reacts to only two events and leaves its other update methods empty;
        // fetchTaskConfig gets false, an empty string and the caller's position.
        ReadTaskManager.getInstance().fetchTaskConfig(new ReadTaskView() {
            @Override
            public void updateGoldNum(int curGoldNum) {
                // A gold number arriving is taken as the signal to load the coin config, which
                // then answers the waiting caller.
                loadConfigs(callback);
            }

            @Override
            public void refresh() {
                // Registering this view with the helper keeps it receiving later updates after a
                // refresh.
                ReadTaskViewHelper.register(this);
            }

            @Override
            public void updateTotalCoin(int coin) {

            }

            @Override
            public void updateFloatConfig(FloatConfig floatConfig) {

            }

            @Override
            public void updateRiskBookIds(Set<String> riskBookIds) {

            }

            @Override
            public void updateBookReadTotalTime(long readTime) {

            }

            @Override
            public void updateNewUserGoldDialogConfig(NewUserGoldDialogConfig config) {

            }

            @Override
            public void updateHalfWelfareUrl(String halfWelfareUrl) {

            }

            @Override
            public void showNewUserPopup(ConfigItem newItem) {

            }

            @Override
            public void showTaskPopup(ReadGoldTask taskTemp) {

            }
        }, false, "", position);
    }

    public static int getRemainCoin(){
        // computeCoinTotals would also give 0 for an empty list; this check only skips its work
        // and its debug log.
        if (!Util.isEmpty(configItems)) {
            return computeCoinTotals()[1];
        }
        return 0;
    }

    private static void loadConfigs(final Callback2 callback) {
        ReadGoldTask task = ReadTaskManager.getInstance().getTask("reading_task");
        // Without the reading task, neither callback method is called, so a waiting caller gets no
        // answer.
        if (task != null) {
            TaskConfigFetcher fetcher = new TaskConfigFetcher();
            fetcher.fetchDefaultTaskConfig(task.getInCrId(), new TaskConfigFetcher.FetchCallback() {

                @Override
                public void onSuccess(List<ConfigItem> configItems) {
                    // The parameter shadows the static field; if the fetched list is empty, the
                    // old cache stays and the totals below are computed from it.
                    setConfigItems(configItems);
                    int[] coins = computeCoinTotals();
                    callback.onSuccess(coins[0],coins[1]);
                }

                @Override
                public void onFail(int code,String msg) {
                    if(callback != null){
                        callback.onFail(code,msg);
                    }
                }
            });
        }
    }

    public static void queryCoins(final Callback2 callback, int position) {
        // A cache hit answers synchronously on the caller's thread.
        if (!Util.isEmpty(configItems)) {
            int[] coins = computeCoinTotals();
            callback.onSuccess(coins[0],coins[1]);
        } else {
            registerCoinListener(callback, position);
        }
    }


    public interface Callback2 {
        void onSuccess(int totalCoin,int remainCoin);

        void onFail(int code,String msg);
    }
}
