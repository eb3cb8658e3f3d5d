/*
 * Shows a floating coin pendant on the series playback screen with the coins earned from daily
 * watch-time tasks. requestTaskConfig fetches a ReadGoldTask, and updateByTask turns it into a
 * claimable coin count. When the in-progress stage has not gone negative, that count is also saved
 * under sp_key_shortplay_can_get_gold, which the constructor reads to draw its first state before
 * any request returns. refreshView switches the child container between a login icon, a
 * watch-series icon, or the coin count above the icon. Taps go to login or to the welfare page
 * depending on the AB test and login state.
 */
package com.torbedor.iReader.widget.floatingview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class SeriesOutSideRewardFloatingView extends BaseFloatingLayout implements View.OnClickListener {

    private static volatile SeriesOutSideRewardFloatingView instance;
    private Activity activity;
    private ImageView watchSeriesIcon;
    private TextView coinText;
    private LinearLayout container;
    private ImageView notLoginIcon;
    /**
     * Lower bound for one reward cycle, 15 seconds; configured cycle times below it are raised to
     * it.
     */
    private long minCycleMillis = 15 * 1000L;
    private String triggerSource = "";

    private SeriesOutSideRewardFloatingView(Activity activity) {
        super(activity);
        this.activity = activity;
        setLayoutParams(getDefaultLayoutParams());
        ImageView background = new ImageView(activity);
        background.setBackgroundResource(R.drawable.icon_gold_bg);
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(56));
        bgParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        background.setOnClickListener(this);
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // The container starts 34 dp down, over the lower part of the 56 dp background, so text
        // and icons overlap the coin image.
        containerParams.topMargin = Util.dipToPixel2(34);
        addView(background, bgParams);
        addView(container, containerParams);
        container.setOnClickListener(this);

        int seriesCanGetGold = SPHelper.getInstance().getInt("sp_key_shortplay_can_get_gold", 0);
        refreshView(seriesCanGetGold, false);
    }

    private void reportTaskEvent(String eventName) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("task_name", "看剧赚金币");
            // The page fields are added only for a click by a logged-out user while the
            // login-reward AB test is on.
            if (!TextUtils.isEmpty(eventName) && eventName.equals("click_mod_pendant") && !PluginRely.isLoginSuccess() && ABTestUtil.isDurationTaskLoginRewardNew()) {
                jsonObject.put("content", "登录赚钱");
                jsonObject.put("page", "推荐");
                jsonObject.put("page_type", "书城");
                jsonObject.put("from_page", "书城");
                jsonObject.put("from_page_type", "书城");
            }
            // Any exception from building or sending the event is swallowed, so reporting never
            // interrupts the caller.
            SensorsDataHelper.trackEvent2(eventName, jsonObject);
        } catch (Exception ignore) {

        }
    }

    //绘制UI
    private void refreshView(int gold, boolean isGetGold) {
        //如果线上已经开启abTest，做未登录的兼容
        if (!PluginRely.isLoginSuccess() && ABTestUtil.isDurationTaskLoginRewardNew()) {
            // Each branch detaches the views it does not show and adds its own only when they have
            // no parent, so repeated refreshes never add duplicate children.
            if (coinText != null && coinText.getParent() != null) {
                ((ViewGroup) coinText.getParent()).removeView(coinText);
            }
            if (watchSeriesIcon != null && watchSeriesIcon.getParent() != null) {
                ((ViewGroup) watchSeriesIcon.getParent()).removeView(watchSeriesIcon);
            }
            if (notLoginIcon == null) {
                notLoginIcon = new ImageView(activity);
                notLoginIcon.setBackgroundResource(R.drawable.icon_not_login);
            }
            if (notLoginIcon.getParent() == null) {
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(Util.dipToPixel2(56), Util.dipToPixel2(20));
                iconParams.topMargin = Util.dipToPixel2(2);
                container.addView(notLoginIcon, iconParams);
            }
            // Returns before the gold value is checked, so a logged-out user under the AB test
            // always sees the login icon.
            return;
        }
        if (gold <= 0) {
            if (coinText != null && coinText.getParent() != null) {
                ((ViewGroup) coinText.getParent()).removeView(coinText);
            }
            if (watchSeriesIcon != null && watchSeriesIcon.getParent() != null) {
                ((ViewGroup) watchSeriesIcon.getParent()).removeView(watchSeriesIcon);
            }
            // The same ImageView is reused as the zero-gold icon, and its background is set to the
            // watch-series drawable on every call in this branch.
            if (notLoginIcon == null) {
                notLoginIcon = new ImageView(activity);
                notLoginIcon.setBackgroundResource(R.drawable.icon_watch_series);
            } else {
                notLoginIcon.setBackgroundResource(R.drawable.icon_watch_series);
            }
            if (notLoginIcon.getParent() == null) {
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(Util.dipToPixel2(56), Util.dipToPixel2(20));
                iconParams.topMargin = Util.dipToPixel2(2);
                container.addView(notLoginIcon, iconParams);
            }
        } else {
            if (notLoginIcon != null && notLoginIcon.getParent() != null) {
                ((ViewGroup) notLoginIcon.getParent()).removeView(notLoginIcon);
            }
            if (coinText == null) {
                coinText = new TextView(activity);
                coinText.setTextColor(Color.parseColor("#FFFFFF"));
                coinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                coinText.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // The text is updated on every call even when the view is already attached.
            coinText.setText(String.valueOf(gold));
            if (coinText.getParent() == null) {
                FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                container.addView(coinText, textParams);
            }

            if (watchSeriesIcon == null) {
                watchSeriesIcon = new ImageView(activity);
                watchSeriesIcon.setBackgroundResource(R.drawable.icon_watch_series);
            }

            if (watchSeriesIcon.getParent() == null) {
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(Util.dipToPixel2(56), Util.dipToPixel2(20));
                container.addView(watchSeriesIcon, iconParams);
            }
        }
    }

    //获取任务完成时长 毫秒
    private long getTaskTime(ConfigItem item) {
        if (item == null) {
            return 0;
        }
        // Config time is in seconds, so 60 becomes 60000 ms. A null item counts as zero duration.
        return item.getTime() * 1000L;
    }

    //判断任务是否完成
    private boolean isCompleted(ConfigItem item) {
        // Any non-zero status counts as done. A status of 0 is done only once today's local play
        // time reaches the item's time.
        if (item.getStatus() != 0) {
            return true;
        }
        return ReadDuration.getTodayPlayDuration() >= getTaskTime(item);
    }

    public static SeriesOutSideRewardFloatingView getInstance(final Activity activity) {
        if (instance == null) {
            synchronized (SeriesOutSideRewardFloatingView.class) {
                if (instance == null) {
                    instance = new SeriesOutSideRewardFloatingView(activity);
                }
            }
        }
        return instance;
    }

    //任务配置更新
    public void updateByTask(ReadGoldTask task) {
        // Seconds to milliseconds, matching ReadDuration and getTaskTime.
        long seriesWatchTime = task.getSeriesWatchTime() * 1000L;//服务端存储的完成时间，毫秒
        List<ConfigItem> configs = task.getConfigs();
        ConfigItem settingItem = null;
        int totalCouldGetGold = 0; //累计可领取金币
        long lastTaskFinishDuration = 0;
        long currentTaskFinishDuration = 0;
        int currentTaskGold = 0;
        // After the loop, lastTaskFinishDuration holds the time of the last completed item in list
        // order. settingItem holds the first item not yet completed.
        for (int index = 0; index < configs.size(); index++) {
            ConfigItem item = configs.get(index);
            //任务已完成
            if (isCompleted(item)) {
                lastTaskFinishDuration = getTaskTime(item);
                // Completed items with status 1 are left out of the claimable total.
                if (item.getStatus() != 1) {
                    totalCouldGetGold += item.getCoin();//未领取时才算到可领取金额
                }
            } else {
                if (settingItem == null) {
                    currentTaskFinishDuration = getTaskTime(item);
                    currentTaskGold = item.getCoin();
                    settingItem = item;//区间任务配置
                }
            }
        }

        //累计可领取金币是否大于0，
        boolean isGetGold = totalCouldGetGold > 0;
        //所有任务已完成
        if (settingItem == null) {
            // When every item is done, the persisted value is not updated.
            refreshView(totalCouldGetGold, isGetGold);
            return;
        }
        //进行中的任务所需时长：当前任务完成时长 - 上个任务完成时长
        long currentTaskDuration = currentTaskFinishDuration - lastTaskFinishDuration;
        if (PluginRely.isDebug()) {
            LOG.D("SeriesOutSideRewardFloatingView", "上个任务完成时间：" + lastTaskFinishDuration + ",当前任务完成时长:" + currentTaskFinishDuration + ",当前在执行阶段任务所需时长:" + currentTaskDuration);
        }
        //已完成任务时长，本地记录的完成时长 & 服务器存储的完成时长，取最大值 - 上个任务完成时长
        long currentFinishDuration = Math.max(ReadDuration.getTodayPlayDuration(), seriesWatchTime) - lastTaskFinishDuration;
        if (PluginRely.isDebug()) {
            LOG.D("SeriesOutSideRewardFloatingView", "已完成任务可领取金币：" + totalCouldGetGold + ",当前任务已完成时长:" + currentFinishDuration + ",服务端存储的完成时间：" + seriesWatchTime);
        }
        // Continuing the example: max(15000, 20000) is 20000 ms.
        long cycleMillis = Math.max(minCycleMillis, (settingItem.getPendantCycleTime() * 1000L));
        //转圈圈最小次数&奖励。
        int minShowCount = (int) (currentTaskDuration / cycleMillis) > 0 ? (int) (currentTaskDuration / cycleMillis) : 1;
        // Continuing: 30 / 6 gives 5 coins per cycle. Integer division drops any remainder, so 31
        // coins would still give 5.
        int singleGold = currentTaskGold / minShowCount;
        if (PluginRely.isDebug()) {
            LOG.D("SeriesOutSideRewardFloatingView", "单圈金币:" + singleGold + ",单圈时长：" + cycleMillis + ",任务圈数：" + minShowCount);
        }
        // This is negative when the larger of local and server play time is below the last
        // completed item's time. Then only the claimable total is shown and nothing is saved.
        if (currentFinishDuration < 0) {
            refreshView(totalCouldGetGold, isGetGold);
        } else {
            // Continuing: 40000 / 20000 is 2 full cycles, times 5 plus 10, giving 20. Partial
            // cycles earn nothing.
            int canGetGold = totalCouldGetGold + (int) (currentFinishDuration / cycleMillis * singleGold);
            SPHelper.getInstance().setInt("sp_key_shortplay_can_get_gold", canGetGold);
            refreshView(canGetGold, isGetGold);
        }

    }

    // 更新外层打开福利页的源头
    public void updateSource(String source) {
        this.triggerSource = source;
        // While the inherited welfare flag is set, the call clears it and skips the exposure
        // event. Otherwise get_mod_pendant is reported.
        if (isWelfareOpening) {
            isWelfareOpening = false;
        } else {
            reportTaskEvent("get_mod_pendant");
        }
    }

    // 请求短剧挂件的任务配置
    public void requestTaskConfig() {
        SerialFloatingManager.INSTANCE.requestSeriesReadTaskConfig(new Function1<ReadGoldTask, Unit>() {
            @Override
            public Unit invoke(ReadGoldTask som) {
                // Runs whenever the manager invokes the callback. It returns null because Kotlin's
                // Unit result is not used.
                SeriesOutSideRewardFloatingView.this.updateByTask(som);
                return null;
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // With the AB test off, the welfare page opens directly whatever the login state.
        if (ABTestUtil.isDurationTaskLoginRewardNew()) { //如果线上已经开启abTest
            //未登录跳转登录页面
            if (!PluginRely.isLoginSuccess()) {
                Bundle b = new Bundle();
                b.putString("loginTriggerPosition", "播放器右上角金币触点");
                AccountHelper.startLogin(activity, b, new Runnable() {
                    @Override
                    public void run() {
                        // Reads triggerSource when the callback runs, so it gets the latest value
                        // passed to updateSource.
                        openWelfare(activity, triggerSource, 0);
                    }
                });
            } else {//已经登陆调用打开福利页面
                openWelfare(activity, triggerSource, 0);
            }
        } else { //如果线上未开启abTest
            openWelfare(activity, triggerSource, 0);
        }
        // The click event is sent for every non-debounced tap, after routing has started.
        reportTaskEvent("click_mod_pendant");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
