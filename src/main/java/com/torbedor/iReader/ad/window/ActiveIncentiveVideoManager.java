/*
 * Decides whether to show the coin-reward video prompt, and then drives what happens after it is
 * shown. tryShowActiveIncentiveVideo checks the welfare tab, any competing dialogs, the
 * cold-launch stamp and the daily show and close counters. loadConfigAndShow then reads a Bundle
 * from AdUtil, and showIncentiveDialog builds and shows the dialog. Accepting plays a reward
 * video, logging in first if needed, and its dismiss callback asks GoldRewardFetcher for gold.
 * onRewardResult then shows a global ad dialog and closes the prompt. The stored Activity, the
 * dialog reference and dialogShowing are shared by every step, and resetDialogState clears the
 * latter two and the global dialog flag on dismiss.
 */
package com.torbedor.iReader.ad.window;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.GoldRewardFetcher;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 主动激励视频管理类
 * 单例模式，负责控制激励视频的展示逻辑
 */
public class ActiveIncentiveVideoManager {
    public static final String LOG_TAG = "ad_ActiveIncentiveVideo";

    // SP Keys
    private static final String COLD_LAUNCH_TIME_KEY = "sp_key_active_incentive_video_cold_launch_time";
    /**
     * Both counters are kept as strings in SPHelperTemp. They are read only through
     * AdUtil.getCountByTodayCount and written only through AdUtil.setTodayCount.
     */
    private static final String TODAY_SHOW_COUNT_KEY = "sp_key_active_incentive_video_today_show_count";
    private static final String CONTINUOUS_CLOSE_COUNT_KEY = "sp_key_active_incentive_video_today_continuous_close_count";

    // 最大展示次数限制
    private static final int MAX_SHOW_COUNT = 7;
    // 最大连续关闭次数限制
    private static final int MAX_CLOSE_COUNT = 3;

    // 单例实例
    private static ActiveIncentiveVideoManager instance;
    /**
     * Stops a second dialog from being built while one is up. It is set just before show() and
     * cleared only by the dismiss listener.
     */
    private boolean dialogShowing = false;

    private GoldRewardFetcher goldFetcher;
    private ActiveIncentiveVideoDialog dialog;
    /**
     * Set by tryShowActiveIncentiveVideo and never cleared. Each later asynchronous step checks it
     * again for null or finishing before it touches the UI.
     */
    private Activity activity;

    private ActiveIncentiveVideoManager() {
    }

    /**
     * 获取单例实例
     */
    public static ActiveIncentiveVideoManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (instance == null) {
            synchronized (ActiveIncentiveVideoManager.class) {
                if (instance == null) {
                    instance = new ActiveIncentiveVideoManager();
                }
            }
        }
        return instance;
    }

    private void loadConfigAndShow() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle config = AdUtil.getShowActiveIncentiveAdVideoDialogConfig(100, "VIDEO_POP_WINDOW", "客户端看激励视频领金币弹窗");
        if (config == null) {
            LOG.I(LOG_TAG, "config==null");
            return;
        }
        boolean isShow = config.getBoolean("param_is_show_active_incentive_ad_video_dialog", false);
        if (!isShow) {
            LOG.I(LOG_TAG, "isShow == false");
            return;
        }
        // A missing key yields -1, so an absent or non-positive count stops here. For example, -1
        // logs "maxRewardCount=-1" and returns, so the dialog is never shown with zero coins.
        int maxRewardCount = config.getInt("param_active_incentive_video_max_reward_count", -1);
        if (maxRewardCount <= 0) {
            LOG.I(LOG_TAG, "maxRewardCount=" + maxRewardCount);
            return;
        }
        showIncentiveDialog(maxRewardCount);
    }

    /**
     * 显示激励视频弹窗
     */
    private void showIncentiveDialog(int maxRewardCount) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialogShowing) {
            return;
        }
        // A new dialog is built on each show, and the dismiss listener drops the reference
        // afterwards.
        dialog = new ActiveIncentiveVideoDialog(activity);
        if (maxRewardCount > 0) {
            dialog.setCoinNum(maxRewardCount);
        }
        // 设置弹窗动作监听
        dialog.setActionListener(new ActiveIncentiveVideoDialog.ActionListener() {
            @Override
            public void onAction(int action) {
                // Action 1 clears the close streak before playing, so two closes followed by an
                // accept start the streak again from 0. Action 2 adds to the streak, which
                // tryShowActiveIncentiveVideo caps at MAX_CLOSE_COUNT. Any other action code is
                // ignored.
                if (action == 1) {
                    // 开启：重置连续关闭计数并播放视频
                    resetContinuousCloseCount();
                    reportButtonClick("开启");
                    playRewardVideo();
                } else if (action == 2) {
                    // 关闭：增加连续关闭计数
                    incrementContinuousClose();
                    reportButtonClick("关闭");
                }
            }
        });

        // 设置 dismiss 监听器
        dialog.setDismissListener(new ActiveIncentiveVideoDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including the delayed one after a reward, so the guards
                // open again for the next attempt.
                resetDialogState();
            }
        });

        // 弹窗展示时上报埋点
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                reportPopWindowShown();
            }
        });

        // 记录冷启动时间
        recordColdLaunchTime();
        // The launch stamp and the show count are written before show(). A dialog closed at once
        // therefore still counts toward MAX_SHOW_COUNT and blocks another show in this launch.
        incrementTodayShowCount();
        // Makes tryShowActiveIncentiveVideo, and any other code checking this flag, skip its own
        // dialog until dismiss clears it.
        GlobalFieldRely.isShowingGlobalDialog = true;
        dialogShowing = true;
        LOG.I(LOG_TAG, "展示弹窗");
        dialog.show();
    }

    private void showGlobalAdDialog(int show) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The argument is the gold amount actually granted, and it is passed on as the coin number
        // for the global ad dialog.
        int coinNum = show;
        // The global ad is shown only when AdUtil says it can be shown and supplies a view. The
        // activity is checked again inside the callback before it is used.
        AdUtil.isCanShowGlobalDialogAd(activity, new AdUtil.GlobalDialogAdJudgeListener() {
            @Override
            public void judgeCanShow(boolean isCanShow, IAdView pIAdView) {
                if (isCanShow && pIAdView != null) {
                    if (activity != null && !activity.isFinishing()) {
                        AdUtil.showGlobalAdDialogAd(pIAdView, activity, coinNum, "主动激励视频任务", new AdUtil.GlobalDialogAdListener() {
                            @Override
                            public void onDismiss(IAdView pIAdView) {

                            }

                            @Override
                            public void onShow(IAdView pIAdView) {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 播放激励视频
     */
    private void playRewardVideo() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 检查登录状态
        if (!PluginRely.isLoginSuccess()) {
            // 未登录时先登录，登录后重新尝试播放
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "阅读惊喜红包");
            // The callback re-enters playRewardVideo, which checks the activity and the login
            // state again before it loads the ad.
            MineRely.login(activity, bundle, () -> playRewardVideo());
            return;
        }

        // 播放激励视频
        VideoAdHelper.loadVideoAd("VIDEOFREE",
                "APP_ACTIVE_COIN_VIDEO",
                "APP_ACTIVE_COIN_VIDEO",
                100, new Callback() {
                    // State for this one load. The reward callback records whether a reward was
                    // earned and the setting id, and the later dismiss callback acts on them. A
                    // dismiss with no earlier successful reward callback reports failure.
                    private boolean rewardResult = false;
                    private boolean rewardHandled = false;
                    private String settingId = "";

                    @Override
                    public void onReply(Bundle bundle, Object... objects) {
                        if (bundle == null) {
                            return;
                        }
                        if (VideoAdHelper.isRewardVideoCallback(bundle)) {
                            rewardResult = bundle.getBoolean("reward_video_result", false);
                            settingId = bundle.getString("param_video_setting_id", "");
                        } else if (VideoAdHelper.isDismissCallback(bundle, "param_video_callback_dismiss")) {
                            float ecpm = bundle.getFloat("param_video_reward_ecpm");
                            if (rewardResult) {
                                requestGoldReward(settingId, "VIDEO_POP_WINDOW", ecpm);
                            } else {
                                onRewardResult(false, 0);
                            }
                        }

                    }
                });
    }

    /**
     * Every path ends in onRewardResult, and a finishing activity reports failure without a
     * request. The fetcher is created on first use and reused for later rewards.
     */
    private void requestGoldReward(String settingId, String clientPosition, float ecpm) {
        if (activity == null || activity.isFinishing()) {
            onRewardResult(false, 0);
            return;
        }
        if (goldFetcher == null) {
            goldFetcher = new GoldRewardFetcher();
        }
        goldFetcher.fetchReward(settingId, clientPosition, false, ecpm, new GoldRewardFetcher.GoldRewardCallback() {
            @Override
            public void onSuccess(VideoReportResponseBean bean) {
                if (bean != null) {
                    int goldNum = bean.goldNum;
                    APP.showToast(R.string.video_exchange_gold_success);
                    onRewardResult(true, goldNum);
                } else {
                    APP.showToast(R.string.video_exchange_gold_fail);
                    onRewardResult(false, 0);
                }
            }

            @Override
            public void onLoadFail(int code, String msg) {
                onRewardResult(false, 0);
                // The server's message is shown when present. A code of -1 or a null or empty
                // message falls back to the generic failure string.
                if (code == -1 || msg == null || msg.isEmpty()) {
                    APP.showToast(R.string.video_exchange_gold_fail);
                } else {
                    APP.showToast(msg);
                }
            }
        });
    }

    /**
     * 处理激励结果
     */
    private void onRewardResult(boolean success, int maxRewardCount) {
        // A success with 0 gold takes the failure branch. For example, bean.goldNum 0 shows the
        // "video not finished" toast and leaves the dialog open.
        if (success && maxRewardCount > 0) {
            showGlobalAdDialog(maxRewardCount);
            // 获得奖励，自动关闭弹窗
            if (activity == null || activity.isFinishing()) return;
            // Dismissal is posted 300 ms later on the application handler, and the activity and
            // the dialog are both checked again when it runs.
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity == null || activity.isFinishing()) return;
                    if (dialog != null) {
                        dialog.dismissSafely();
                    }
                }
            }, 300);
        } else {
            // 获得奖励失败，提示用户
            PluginRely.showToast("视频未观看完成，奖励领取失败");
        }
    }

    /**
     * 记录冷启动时间
     */
    private void recordColdLaunchTime() {
        // Copies the code start time from SPHelper into SPHelperTemp, writing 0 when no start time
        // was ever stored.
        long time = getCodeStartTime();
        SPHelperTemp.getInstance().setLong(COLD_LAUNCH_TIME_KEY, time);
    }

    private long getCodeStartTime() {
        return SPHelper.getInstance().getLong("sp_key_code_start_time", 0L);
    }

    /**
     * 获取今日展示次数
     */
    private int getTodayShowCount() {
        String value = SPHelperTemp.getInstance().getString(TODAY_SHOW_COUNT_KEY, "");
        return AdUtil.getCountByTodayCount(value);
    }

    /**
     * 获取连续关闭次数
     */
    private int getContinuousCloseCount() {
        String value = SPHelperTemp.getInstance().getString(CONTINUOUS_CLOSE_COUNT_KEY, "");
        return AdUtil.getCountByTodayCount(value);
    }

    /**
     * 是否在冷启动周期内
     */
    private boolean isInColdLaunchPeriod() {
        long code = getCodeStartTime();
        long value = SPHelperTemp.getInstance().getLong(COLD_LAUNCH_TIME_KEY, -1L);
        // True only when a positive stamp equals the current start time. For example, stamp 1500
        // with start time 1500 blocks the prompt, while a new start time lets it show again. A
        // stored 0 or -1 never blocks.
        return value > 0 && code == value;
    }

    /**
     * 增加今日展示次数
     */
    private void incrementTodayShowCount() {
        AdUtil.setTodayCount(TODAY_SHOW_COUNT_KEY);
    }

    /**
     * 增加连续关闭次数
     */
    private void incrementContinuousClose() {
        AdUtil.setTodayCount(CONTINUOUS_CLOSE_COUNT_KEY);
        getContinuousCloseCount();
    }

    /**
     * 重置连续关闭次数
     */
    private void resetContinuousCloseCount() {
        // Uses the two-argument overload to write an explicit 0 instead of adding one.
        AdUtil.setTodayCount(CONTINUOUS_CLOSE_COUNT_KEY, 0);
    }

    /**
     * 上报弹窗展示埋点事件
     */
    private void reportPopWindowShown() {
        // Tracking errors are caught and logged here, so they cannot stop the dialog from showing.
        try {
            JSONObject data = new JSONObject();
            data.put("window_name", "客户端看激励视频领金币弹窗");

            SensorsDataHelper.trackEvent2("pop_window", data);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 上报按钮点击事件
     *
     * @param buttonName 按钮名称（"开启" 或 "关闭"）
     */
    private void reportButtonClick(String buttonName) {
        try {
            JSONObject data = new JSONObject();
            data.put("window_name", "客户端看激励视频领金币弹窗");
            data.put("button", buttonName);

            // 上报点击埋点事件
            SensorsDataHelper.trackEvent2("click_window", data);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 重置弹窗状态
     */
    private void resetDialogState() {
        dialogShowing = false;
        GlobalFieldRely.isShowingGlobalDialog = false;
        dialog = null;
    }

    /**
     * 尝试展示主动激励视频弹窗
     *
     * @param activity 宿主Activity
     */
    public void tryShowActiveIncentiveVideo(Activity activity) {
        if (!MainTabConfig.isWelfareTabActive()) {
            LOG.I(LOG_TAG, "位于非首页");
            return;
        }
        if (activity == null || activity.isFinishing()) {
            LOG.I(LOG_TAG, "activity == null");
            return;
        }
        // Stored before the dialog checks, so any call that gets past the tab and activity checks
        // replaces it, even one that then returns early.
        this.activity = activity;
        if (GlobalFieldRely.isShowingDialogOnBookshelf() || GlobalFieldRely.isShowingGlobalDialog) {
            LOG.I(LOG_TAG, "有其他弹窗");
            return;
        }

        if (isInColdLaunchPeriod()) {
            LOG.I(LOG_TAG, "冷启周期内已展示");
            return;
        }
        // For example, once 7 shows are recorded, every later call stops here.
        if (getTodayShowCount() >= MAX_SHOW_COUNT) {
            LOG.I(LOG_TAG, "今日展示次数已满");
            return;
        }
        if (getContinuousCloseCount() >= MAX_CLOSE_COUNT) {
            LOG.I(LOG_TAG, "关闭次数已满");
            return;
        }
        // 符合条件，执行请求并展示弹窗
        loadConfigAndShow();
    }
}
