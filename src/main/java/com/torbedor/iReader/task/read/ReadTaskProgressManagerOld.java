/*
 * Drives the reading-gold-task progress widget by turning today's read time into a 0–10000
 * progress value and a coin hint for the tier list in mReadGoldTask. A main-looper Handler tick
 * runs onProgressChange, which finds the first unfinished tier and pushes progress, tips and the
 * coefficient label into the ITaskProgressLayoutListener chosen in init. The tick repeats only
 * because onProgressChange re-arms startReadTask at its end while an unfinished tier remains. When
 * the current tier's time is reached, it reports durations, uploads tasks after 200 ms and
 * refetches tier status after 3 s; isGettingStatus blocks recalculation until that fetch returns.
 * Tier data arrives through fetcherTask, then readTaskListener.updateGoldNum, then
 * getTaskByOpenBookConfig, and release stops all posted work for good.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.ColorInt;

import com.dj.cihuai.R;
import com.dj.cihuai.gold.TaskConfigFetcher;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.CoinState;
import com.torbedor.iReader.read.Book.OnTaskFinishListener;
import com.torbedor.iReader.read.coinRetention.RetentionCoinDialog;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.FloatConfig;
import com.torbedor.iReader.read.task.NewUserGoldDialogConfig;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ReadTaskView;
import com.torbedor.iReader.read.task.ReadTaskViewHelper;
import com.torbedor.iReader.read.task.TaskStatus;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 阅读任务管理器
 */

public class ReadTaskProgressManagerOld implements IReadTaskProgressManager {

    private static final String TAG = "ReadTaskProgressManager";
    /**
     * 普通样式
     */
    public final static int STYLE_TYPE_COMMON = 1;
    /**
     * 夜间模式
     */
    public final static int STYLE_TYPE_NIGHT = 2;

    /**
     * 漫画样式
     */
    public final static int STYLE_TYPE_CARTOON = 3;

    /**
     * 听书样式
     */
    public final static int STYLE_TYPE_LISTEN = 4;


    /**
     * 是否需要展示新用户提示
     */
    public static boolean isNeedShowNewUserTip;

    /**
     * 更新阅读时长间隔时间
     */
    public static final int UPDATE_RESUME_DURATION = 1000;
    /**
     * What the per-second tick posts and looks up; startReadTask removes any pending one before
     * sending, and setReadTaskReadDuration and onProgressChange check hasMessages so a second
     * chain is not started.
     */
    public static final int MSG_TIMING = 1944001;
    /**
     * 最大进度值
     */
    private int mMaxProgress = 10000;
    /**
     * 记录已经请求过任务状态的任务id
     */
    private HashMap<String, Boolean> hashMap = new HashMap<>();
    /**
     * 阅读时长
     */
    private ReadDuration mReadDuration;

    /**
     * 辅助阅读时长
     */
    private ReadDuration mConflictReadDuration;

    /**
     * 阅读任务布局ITaskProgressLayoutListener
     */
    private ITaskProgressLayoutListener mReadTaskProgressLayout;

    /**
     * 监听器
     */
    private OnTaskFinishListener mTaskFinishListener;

    /**
     * 当前的任务配置
     */
    private ConfigItem mConfigItem;
    /**
     * "reading_task" selects reader-based read time in getTodayReadTime, fetch code 1006 in
     * getGoldStatus and source "reader" in jumpGoldH5; any other value uses the listen plus TTS
     * durations and code 1007, and "ting_task" maps to source "audioPlayer".
     */
    private String mTaskType = "reading_task";

    /**
     * Day style remembered by setDefaultStyleType so updateTheme can return to it when night mode
     * is switched off.
     */
    private int mDayType;
    /**
     * True from the moment a tier completion triggers a status fetch until a fetch callback or
     * handleFail clears it; while true, onProgressChange returns at once, so no new tick is armed
     * from it either.
     */
    private boolean isGettingStatus;

    private TaskConfigFetcher mFetcher = new TaskConfigFetcher();

    /**
     * Tier list for the current task type; null until getTaskByOpenBookConfig finds one, and while
     * null every recalculation hides the view.
     */
    private ReadGoldTask mReadGoldTask;

    private String userABValue;

    /**
     * Last text given to newUserReadShowCoinPop, shown again on each recalculation while
     * isNeedShowNewUserTip is set.
     */
    private String newReadShowText = "";

    private OnVisibilityChangedListener mVisibilityChangedListener=null;
    /**
     * 只有在release之后任务进度刷新任务失效
     */
    private boolean hasRelease;

    /**
     * Bound to the main looper so ticks, the delayed upload and the delayed status fetch all touch
     * the views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMING) {
                // Recalculation runs first; the lines below only feed the new-user read check and
                // do not affect the progress shown.
                onProgressChange();
                long todayCommonReadDuration = getTodayCommonReadDuration();
                // 减去听书播放的时长

                long realReadDuration = todayCommonReadDuration - (ReadDuration.getTodayDurationByType("TTSRead")
                        + ReadDuration.getTodayDurationByType("listenRead"));

                long readDuration = (realReadDuration >= 0) ? realReadDuration : todayCommonReadDuration;
                // Converted from milliseconds to whole seconds before the check.
                NewUserReadUtil.checkReadDuration(readDuration / 1000);
            }
        }
    };
    /**
     * 进度判断来源，tts播放器还是阅读器
     * 值为 "tts" 或 "listen"
     */
    private String mSource;

    /**
     * An empty source is neither "tts" nor "listen", so this constructor always gets the classic
     * layout.
     */
    public ReadTaskProgressManagerOld(Context context) {
        init(context, "");
    }

    public ReadTaskProgressManagerOld(Context context, String source) {
        init(context, source);
    }

    @Override
    public void setTaskType(String taskType) {
        mTaskType = taskType;
    }

    /**
     * Linear scan returning the first tier whose id matches; returns null when no task, no tier
     * list or no match, which onTaskFinish then receives as is.
     */
    private ConfigItem getConfigItemById(String id) {
        if (mReadGoldTask != null && mReadGoldTask.getConfigs() != null) {
            for (ConfigItem configItem : mReadGoldTask.getConfigs()) {
                if (configItem != null && TextUtils.equals(configItem.getId(), id)) return configItem;
            }
        }
        return null;
    }


    /**
     * The float layout is used only when the experiment flag is on and the source is "tts" or
     * "listen"; otherwise ReadTaskProgressLayout2 is used.
     */
    private void init(Context context, String source) {
        mSource = source;
        boolean isSourceValid = isSourceValid();

        //判断实验组
        if(ABTestUtil.isTtsFloatNew() && isSourceValid){
            mReadTaskProgressLayout = new ReadTaskProgressFloatLayout(context);
        } else {
            mReadTaskProgressLayout = new ReadTaskProgressLayout2(context);
        }

        mReadTaskProgressLayout.setSource(mSource);
        // Lets the layout ask for a recalculation, routed to the same code as a timer tick.
        mReadTaskProgressLayout.setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onProgressChange() {
                ReadTaskProgressManagerOld.this.onProgressChange();
            }
        });

        hasRelease = false;
        // Applies the style and runs onProgressChange, which returns at once here because no
        // ReadDuration has been set yet.
        setDefaultStyleType(STYLE_TYPE_COMMON);
    }

    private boolean isSourceValid() {
        // TextUtils.equals tolerates a null source, which then counts as invalid.
        return
                TextUtils.equals(mSource,"tts")
                        || TextUtils.equals(mSource,"listen");
    }


    /***
     * 切换日间 / 夜间样式，仅在主线程执行
     *
     * @param style
     */
    @Override
    public void updateTheme(String style) {
        // Calls from other threads are dropped, so view style changes only happen on the UI
        // thread.
        if(Looper.myLooper()!=Looper.getMainLooper()){
            return;
        }
        // Night mode wins over the stored day style; the chosen style is applied and progress
        // recalculated.
        int type =PluginRely.getEnableNight() ? STYLE_TYPE_NIGHT: mDayType;
        setStyleType(type);
    }

    @Override
	public void fetcherTask(int source, int ... args){
        // Results come back through readTaskListener, whose updateGoldNum reloads the tier list
        // for this task type.
        ReadTaskManager.getInstance().fetchGoldConfig(readTaskListener, false, "", source, args);
    }

    /**
     * Only updateGoldNum and refresh act: the first reloads mReadGoldTask and starts the timer,
     * the second re-registers this view with ReadTaskViewHelper; the other callbacks are ignored.
     */
    private ReadTaskView readTaskListener = new ReadTaskView() {

        @Override
        public void updateGoldNum(int taskGold) {
            getTaskByOpenBookConfig();
        }

        @Override
        public void refresh() {
            ReadTaskViewHelper.register(this);
        }

        @Override
        public void updateHalfWelfareUrl(String url) {
        }

        @Override
        public void updateTotalCoin(int totalGold) {

        }

        @Override
        public void showTaskPopup(ReadGoldTask task) {

        }

        @Override
        public void updateBookReadTotalTime(long totalTime) {

        }

        @Override
        public void updateNewUserGoldDialogConfig(NewUserGoldDialogConfig mNewUserGoldDialogConfig) {

        }

        @Override
        public void updateRiskBookIds(Set<String> riskBooks) {

        }

        @Override
        public void showNewUserPopup(ConfigItem configItem) {

        }

        @Override
        public void updateFloatConfig(FloatConfig floatConfig) {

        }
    };

    /**
     * 阅读时长更新实时更新进度
     */
    public void onProgressChange(){
        // Same as a timer tick; the isCheck flag is not read by the calculation.
        onProgressChange(false);
    }

    /**
     * Returns milliseconds. For "reading_task", reader-only time minus the TTSRead plus listenRead
     * overlap, but only when that overlap is positive and not larger: read 900000 with overlap
     * 300000 gives 600000, while read 200000 with overlap 300000 stays 200000. Other task types
     * sum "listen" and "TTS".
     */
    private long getTodayReadTime() {
        if (mReadDuration == null) return 0;
        long result = 0;
        if ("reading_task".equals(mTaskType)) {
            // Computed only for the debug log below; the result does not use it.
            long allDuration = mReadDuration.getReadDuration() - mReadDuration.getRemainderMs();
            //纯阅读器界面阅读时长
            long readDuration=ReadDuration.getTodayDurationByType("read");
            LOG.D(TAG, "带tts和listen的阅读时长：" + allDuration + ", "+"纯阅读时长:"+ readDuration);

            //阅读器tts时长和听书时长

            long duration = ReadDuration.getTodayDurationByType("TTSRead")
                    + ReadDuration.getTodayDurationByType("listenRead");

            if (PluginRely.isDebuggable()) {

                LOG.D("ReadListenTag","阅读时长设置 readDuration:" + readDuration + ", 同时听书和阅读时间：" + duration);
            }

            readDuration = (duration > 0 && readDuration >= duration)
                    ? (readDuration - duration)
                    // No tts || No read time in app
                    : readDuration;
            result = readDuration;
        } else {
            //听书(tts,listen) 阅读时长
            result = ReadDuration.getTodayDurationByType("listen")
                    + ReadDuration.getTodayDurationByType("TTS");
        }
        return result;
    }
    private long getTodayCommonReadDuration() {
        // Counts time across all books, unlike getTodayReadTime, and is used only for the new-user
        // check in the tick handler.
        return mReadDuration == null ? 0 : mReadDuration.getTodayReadDurationAllBooks();
    }
    /**
     * 阅读时长发生变化的时候 更新进度
     */

    private void onProgressChange(boolean isCheck) {
        // Each early return below also ends the tick chain, since startReadTask is re-armed only
        // at the end of this method.
        if (mReadDuration == null) {
            return;
        }
        //TTS听书界面  没有阅读任务
        if (mReadGoldTask == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "时长变化，此时没有阅读任务，隐藏右上角view");
            }
            setTaskLayoutVisibility(View.GONE);
            return;
        }

        if (isGettingStatus) {
            return;
        }

        if(mReadTaskProgressLayout==null){
            return;
        }

        if (hasRelease) {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "执行了release，不需要计算进度变化");
            }
            return;
        }


        // Tiers are compared against this value, already in milliseconds like getTaskTime.
        long todayReadTime = getTodayReadTime();
        List<ConfigItem> sourceConfigList = mReadGoldTask.getConfigs();
        if (Util.isEmpty(sourceConfigList)) {
            return;
        }
        //正在领取的任务小于目前的阅读时长，请求任务状态
        if (mConfigItem != null && (Boolean) Boolean.TRUE != hashMap.get(mConfigItem.getId())) {
            // Only a tier still at status 0 whose time has now been reached starts the completion
            // flow; tiers already marked by the server are skipped.
            if (mConfigItem.getStatus() == 0 && isCompleted(todayReadTime, mConfigItem)) {
                if (PluginRely.isDebuggable()) {
                    log("当前任务完成，请求任务状态 " + todayReadTime);
                }
                // Setting the flag before the delayed fetch blocks every tick until the fetch
                // callback clears it.
                isGettingStatus = true;
                hashMap.put(mConfigItem.getId(), true);

                //完成任务要上报一下当前的时长
                mReadDuration.onEvent();
                // The conflicting duration source, when set, is flushed too so both report the
                // time that finished the tier.
                if (mConflictReadDuration != null)
                    mConflictReadDuration.onEvent();

                // Upload runs 200 ms after the duration events above, on the main handler, so
                // release cancels it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MineRely.uploadTasks();
                    }
                }, 200);
                //延迟3S请求任务列表
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Passes true, and the refreshed tiers recompute progress in the fetch
                        // callback.
                        getGoldStatus(true);
                    }
                }, 3000);

                // Holds a full bar until the refreshed statuses arrive.
                setProgress(mMaxProgress);
                return;
            }
        }

        if (PluginRely.isDebuggable()) {
            log("当前阅读任务列表: " + mReadGoldTask.toString());
        }
        //上一个完成的任务时长
        long lastCurrentStep = 0;
        //可领取的金币
        int lastReadyReceive = 0;
        //当前任务原始金币数
        int currentStepGold = 0;
        //之前任务累积的金币
        int lastStepGold = 0;
        //当前正在做的阅读任务
        ConfigItem currentConfig = null;
        //当前执行 或者最近一个未完成的任务
        ConfigItem tobeCompletedConfig = null;
        //最近一个已经做完但没有领取的任务
        ConfigItem shouldDoConfig = null;
        //当前任务时长和额外倍数所需金币数
        int currentNeedAsGold = 0;
        long currentStepTime = 0;
        //所有任务的金币数
        int totalTaskGold = 0;

        //额外系数
        float extCoefficient = 1;
        // Single pass over the tiers in list order: lastCurrentStep ends as the time of the last
        // completed tier seen, tobeCompletedConfig is the first unfinished one, so the offsets
        // below rely on that order.
        for (int i = 0; i < sourceConfigList.size(); i++) {
            ConfigItem config = sourceConfigList.get(i);

            // Skipped tiers count toward no total, progress or hint.
            if (config.getNoAdTime() > 0 || config.getCoin2Cash() == 1) {// 忽略NoAdTime > 0    忽略金额转现金
                continue;
            }

            // Coin times receive multiple, truncated to int; coin 100 with multiple 1.5 adds 150.
            totalTaskGold += (int) (config.getCoin() * config.getReceiveMultiple());
            //判断任务完成情况
            if (isCompleted(todayReadTime, config)) {
                lastStepGold += (int) (config.getCoin() * config.getReceiveMultiple());
                lastCurrentStep = getTaskTime(config);
            }

            // Status 2 tiers add to the claimable sum shown as "领N币" and to the float layout's
            // unclaimed flag.
            if (config.getStatus() == 2) {
                lastReadyReceive += (int) (config.getCoin() * config.getReceiveMultiple());
            }

            if (tobeCompletedConfig == null) {
                if (!isCompleted(todayReadTime, config)) {
                    tobeCompletedConfig = config;
                    // Recorded so the next pass can detect this tier's completion and so
                    // getStepTime reads this tier's split interval.
                    mConfigItem = tobeCompletedConfig;
                    currentStepTime = getTaskTime(config);
                    currentStepGold = config.getCoin();
                    // With additional rewards active, the larger of the zero-point coefficient and
                    // the tier multiple is used; otherwise 1, so coin 100 with multiple 1.5 still
                    // gives 100 here.
                    if (isConfigAdditionalRewards()) {
                        float configExt = config.getReceiveMultiple();

                        extCoefficient = getAdditionalRewardsCoefficient();

                        if (configExt > extCoefficient) {// 当前任务倍数大于额外倍数时取任务倍数
                            extCoefficient = configExt;
                        }
                    }
                    // Example: coin 100, multiple 1.5, coefficient 2 gives 200.
                    currentNeedAsGold = (int) (config.getCoin() * extCoefficient);
                }
            }

            if (shouldDoConfig == null && config.getStatus() == 2) {
                shouldDoConfig = config;
            }

            if (currentConfig == null && config.getStatus() == 0) {
                currentConfig = config;
            }
        }

        // Reached when no tier is unfinished, claimable or at status 0; outside the float
        // experiment the view is hidden, inside it shows a done state and the calculation
        // continues.
        if (tobeCompletedConfig == null && shouldDoConfig == null && currentConfig == null) {
            if(!ABTestUtil.isTtsFloatNew() || !isSourceValid()){
                setTaskLayoutVisibility(View.GONE);
                return;
            }
            mReadTaskProgressLayout.setTaskDone(true);
        }

        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "当前在做的档位任务时长：" + currentStepTime + "--上一个完成档位时长：" + lastCurrentStep);
        }
        //减去阅读上一个任务的时长
        long currentReadTime = todayReadTime - lastCurrentStep;
        long currentNeedTime = currentStepTime - lastCurrentStep;
        //当前在拆分的步骤内容，即二级任务
        long currentStepDuration = 0;
        StringBuilder tipsText = new StringBuilder();

        if (PluginRely.isDebuggable()) {
            LOG.D(TAG, "当前在执行任务所需时长: " + currentNeedTime + "--当前在执行任务真正产生的阅读时长:" + currentReadTime);
        }

        int realProgress;
        // Positive only when an unfinished tier exists, since currentStepTime stays 0 otherwise.
        if (currentNeedTime > 0) {
        	if(mReadTaskProgressLayout!=null){
        		mReadTaskProgressLayout.showRightArrowDrawable(true);
        	}
            // Negative when a tier counts as done through its status while local time is still
            // below that tier's duration.
            if (currentReadTime < 0) {
                //当前的阅读时长在上一个完成的任务之前
                realProgress = mMaxProgress;
                tipsText.append(getDefaultHint());
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "实验组: 当前本地时长小于已完成的任务时长：" + todayReadTime + "--上一个完成的任务时长：" + lastCurrentStep);
                }
            } else {
                int unReceiveGold = lastReadyReceive;
                // Server split interval in seconds, 30 when there is no current tier.
                currentStepDuration = getStepTime() * 1000L;

                // Example: 600000 ms needed with 30000 ms steps gives 20 sub-steps; a zero
                // interval gives 1.
                int splitStepNumber = currentStepDuration > 0 ? (int) (currentNeedTime / currentStepDuration) : 1;
                //本地二级任务执行的次序
                int currentSeriesNumber = 0;
                // 是否拆分为多个二级任务
                if (splitStepNumber > 1) {
                    // Example: 120000 ms into the tier gives series 4 and 0 ms inside the current
                    // sub-step, so progress 0.
                    long timeInCurrentStep = (currentReadTime % currentStepDuration);
                    currentSeriesNumber = (int) (currentReadTime / currentStepDuration);
                    if (currentNeedAsGold > 0) {
                        // Division happens first: 200 coins over 20 sub-steps is 10, times series
                        // 4 adds 40 to lastStepGold.
                        lastStepGold += (currentNeedAsGold / splitStepNumber * currentSeriesNumber);
                    }
                    // Within one second of a sub-step's end the bar is shown full, so timer jitter
                    // does not leave it short.
                    if ((timeInCurrentStep + 1000) >= currentStepDuration) {// 处理误差
                        realProgress = mMaxProgress;
                    } else {
                        realProgress = (int) (mMaxProgress * timeInCurrentStep / currentStepDuration);
                        realProgress = realProgress > mMaxProgress ? mMaxProgress : realProgress;
                    }
                } else {
                    // Example: 120000 of 600000 ms gives 2000 of 10000.
                    realProgress = (int) Math.min(mMaxProgress * currentReadTime / currentNeedTime, mMaxProgress);
                }
                // Called with isCount true: before one sub-step of today's reading the default
                // hint appears, after it the cumulative coin sum; tobeCompletedConfig is non-null
                // here, so the "领" form is not produced from this call.
                setLayoutTipsStr(todayReadTime, tobeCompletedConfig, unReceiveGold, lastStepGold, currentNeedAsGold, lastCurrentStep, currentReadTime, tipsText, true, currentStepDuration, splitStepNumber);

                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "实验组：配置的拆分时长是-->" + currentStepDuration
                            + "---当前任务可以拆分为二级任务数量：" + splitStepNumber + "---进度：" + realProgress + "---\n 执行的是第 " + (currentSeriesNumber + 1) + " 个二级任务--累计奖励：" + lastStepGold + "--当前二级任务中已经领取的奖励：" + (splitStepNumber != 0 ? currentNeedAsGold / splitStepNumber * currentSeriesNumber : currentNeedAsGold) + "--可领取奖励：" + unReceiveGold);
                }
            }
        } else { //没有待完成的任务时长
            // No remaining tier time, so the bar is full and the hint offers the claimable sum
            // when there is one.
            realProgress = mMaxProgress;
            if (PluginRely.isDebuggable()) {
                log("当前在执行任务所需时长为 " + currentNeedTime + "\n" + mReadGoldTask.toString());
            }
    		if(mReadTaskProgressLayout!=null){
    			mReadTaskProgressLayout.showRightArrowDrawable(true);
    		}			
            if (lastReadyReceive > 0) {
                tipsText.append("领").append(lastReadyReceive).append("币");
            } else {
                tipsText.append(getDefaultHint());
            }
        }

        // Only the lower bound is clamped here; setProgress caps the upper bound.
        realProgress = Math.max(realProgress, 0);

        if (PluginRely.isDebuggable()) {
            log("当前进度 onProgressChange 任务开始时长:" + lastCurrentStep + " ,当前阅读时长: " + todayReadTime + " ,当前任务时长: " + currentStepTime
                    + " ,当前任务原始金币数: " + currentStepGold + " ,当前任务x额外系数金币数: " + currentNeedAsGold + " ,当前任务额外系数: " + extCoefficient + " ,进度: " + realProgress + " ,时长拆分间隔: " + getStepTime() + " 秒" + " ,可以领取: " + lastReadyReceive
                    + " ,所有任务金币: " + totalTaskGold);
        }
        // Only the float layout gets the unclaimed-coin flag.
        if(ABTestUtil.isTtsFloatNew() && isSourceValid()){
            mReadTaskProgressLayout.setHasUnReceiveCoin(lastReadyReceive > 0 );
        }
        // 设置进度
        setProgress(realProgress);

        // Fires on every pass that ends on a full bar, with the tier matching the listener's own
        // task id, possibly null.
        if (realProgress != 0 && realProgress == mMaxProgress) {
            if (mTaskFinishListener != null) {
                mTaskFinishListener.onTaskFinish(getConfigItemById(mTaskFinishListener.getTaskId()));

            }
        }

        //判断当前任务的额外系数  是否要隐藏
        boolean needExt = isShowExtTips();
        mReadTaskProgressLayout.showExtCoefficient(needExt);

        // Example: coefficient 2.0 gives "限时×2倍", 1.5 gives "限时×1.5倍"; without a boost it is "限时".
        String preStr = needExt ? ("限时×" + getDisplayValue(getAdditionalRewardsCoefficient()) + "倍") : "限时";

        mReadTaskProgressLayout.setCoefficientText(preStr);
        //设置进度描述
        mReadTaskProgressLayout.setTipsText(tipsText.toString(), lastStepGold);

        // With every tier done, ticking stops; otherwise a tick is armed when none is pending,
        // which is how the per-second chain continues.
        if (tobeCompletedConfig == null) {
            mHandler.removeMessages(MSG_TIMING);
        } else {
            if (!mHandler.hasMessages(MSG_TIMING)) {
                startReadTask();
            }
        }

        // Shown on every pass that gets this far, including the float-experiment done state.
        setTaskLayoutVisibility(View.VISIBLE);

        //是方案用户,更新ViewPop显示
        if (null != mVisibilityChangedListener && isNeedShowNewUserTip) {
            // Re-sends the new-user pop with the stored text on each pass while the static flag is
            // set.
            this.mVisibilityChangedListener.showCoinPop(0, 0, true, newReadShowText);
        }

        if (null != mVisibilityChangedListener) {
            // Reports the total of all counted tiers and the claimable sum.
            mVisibilityChangedListener.showCoinPop(totalTaskGold, lastReadyReceive, false, "");
        }
    }

    //获取后台配置的金币时长拆分间隔时间
    private int getStepTime() {
        // Seconds; 30 when no current tier has been recorded yet.
        return mConfigItem != null ? mConfigItem.getStepTime() : 30;
    }

    private boolean isConfigAdditionalRewards() {
        if (mReadGoldTask == null) {
            return false;
        }
        // Decided by the task's before-dawn data.
        return ZeroPointRewardsManager.Companion.isConfigAdditionalRewards(mReadGoldTask.getBeforeDawn());
    }

    /**
     * 获取额外奖励系数
     *
     * @return
     */
    public float getAdditionalRewardsCoefficient() {
        // Returns 1 when no task is loaded, so no boost label appears.
        if (mReadGoldTask == null) {
            return 1;
        }

        return ZeroPointRewardsManager.Companion.getAdditionalRewardsCoefficient(mReadGoldTask.getBeforeDawn());
    }

    //获取任务时长(单位毫秒)
    private long getTaskTime(ConfigItem configItem) {
        // Converts the tier's seconds to milliseconds; a null tier counts as 0.
        if (configItem == null)
            return 0;

        return configItem.getTime() * 1000L;
    }

    public void setProgress(int progress) {
        // Values above the maximum are capped; negative values are passed through.
        if (progress > mMaxProgress) progress = mMaxProgress;
        if (PluginRely.isDebuggable()) {
            log("当前进度 setProgress： " + progress);
        }
        if (mReadTaskProgressLayout != null) {
            mReadTaskProgressLayout.setProgress(progress);
        }
    }

    private void setTaskLayoutVisibility(int visibility) {
        // The visibility listener is told only when a view exists to change.
        if (mReadTaskProgressLayout != null && mReadTaskProgressLayout.getView() != null) {
            mReadTaskProgressLayout.getView().setVisibility(visibility);
            if (null != mVisibilityChangedListener) {
                mVisibilityChangedListener.onVisibilityChanged(visibility);
            }
        }
    }

    private boolean isCompleted(long currentTime, ConfigItem configItem) {
        int status = configItem.getStatus();

        // Any non-zero status counts as completed regardless of read time.
        return status != 0 || currentTime >= getTaskTime(configItem);
    }

    public boolean isShowExtTips() {
        // A boost is shown only when rewards are configured and the coefficient exceeds 1.
        return isConfigAdditionalRewards() && getAdditionalRewardsCoefficient() > 1;
    }


    @Override
    public void setDefaultStyleType(int type) {
        // Stored as the day style and applied immediately.
        mDayType = type;
        setStyleType(type);
    }

    @Override
    public void release() {
        if (mHandler != null) {
            // Clears ticks and the pending 200 ms upload and 3 s fetch runnables alike.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Blocks onProgressChange and startReadTask from here on; only init clears it.
        hasRelease = true;
        //从notifier中移除
        ReadTaskProgressNotifier.getInstance().removeReadTaskProgressNotifier(this);
    }

    @Override
    public void setOnTaskFinishListener(OnTaskFinishListener listener) {
        mTaskFinishListener = listener;
    }


    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (mReadTaskProgressLayout != null&&mReadTaskProgressLayout.getView()!=null) {
            // The float layout takes the listener as its own callback; the other layout sets it on
            // its root view.
            if(ABTestUtil.isTtsFloatNew() && isSourceValid()){
                mReadTaskProgressLayout.setClickCallback(listener);
            } else {
                mReadTaskProgressLayout.getView().setOnClickListener(listener);

            }
        }
    }

    @Override
    public View getReadTaskProgressLayout() {
        return (mReadTaskProgressLayout != null) ? mReadTaskProgressLayout.getView() : null;
    }

    @Override
    public void pauseReadTask() {
        if (mHandler == null) {
            return;
        }

        // Only stops the tick; a later startReadTask or setReadTaskReadDuration resumes it.
        mHandler.removeMessages(MSG_TIMING);
    }

    @Override
    public void startReadTask() {
        // Ignored after release.
        if (mHandler != null && !hasRelease) {
            mHandler.removeMessages(MSG_TIMING);

            // 换成精准计时
            long uptimeMillis = SystemClock.uptimeMillis();
            // Aligns to the next whole second of uptime: 12345 ms schedules at 13000, and exactly
            // 12000 waits a full second to 13000.
            long nextTime = uptimeMillis + (UPDATE_RESUME_DURATION - (uptimeMillis % UPDATE_RESUME_DURATION));
            mHandler.sendEmptyMessageAtTime(MSG_TIMING, nextTime);

        }
    }

    private void setStyleType(int type) {
        if (mReadTaskProgressLayout != null) {
            mReadTaskProgressLayout.setStyleType(type);
        }
        onProgressChange();
    }

    @Override
    public void getGoldStatus() {
        getGoldStatus(false);
    }

    private void handleFail(final int errCode, final String errInfo) {
        // Runs on the UI thread to clear the fetch flag, blank the tips and recalculate.
        log("handleFail code: " + errCode + ",msg: " + errInfo);
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isGettingStatus = false;
                mReadTaskProgressLayout.setTipsText("");
                onProgressChange();
            }
        });

    }

    public void getGoldStatus(final boolean isCheck) {
        log("获取任务状态");

        // Without a task there is nothing to fetch; handleFail still clears the flag and
        // recalculates.
        if (mReadGoldTask == null) {
            handleFail(-6, "任务为空");
            return;
        }

        // Passes the task's InCrId with 1006 for "reading_task" and 1007 for other types.
        mFetcher.fetch(mReadGoldTask.getInCrId(),  "reading_task".equals(mTaskType)?1006:1007,
                new TaskConfigFetcher.FetchCallback() {

                    @Override
                    public void onFail(int errCode, String errInfo) {
                        log("handleFail code: " + errCode + ",msg: " + errInfo);
                        isGettingStatus = false;
                        onProgressChange();
                    }

                    @Override
                    public void onSuccess(List<ConfigItem> dataList) {
                        // Server statuses replace the tier list, so the tier that just finished no
                        // longer matches status 0 and the next pass moves on.
                        mReadGoldTask.setConfigs(dataList);

                        isGettingStatus = false;
                        onProgressChange(isCheck);
                    }
                });
    }

    /**
     * Logged-out users always get the default hint. With isCount true, time below one sub-step
     * gives the hint, then "领N币" only when coins are claimable and no tier remains, else the
     * cumulative sum. With isCount false, below one sub-step gives the current tier's coins when
     * unsplit, else the hint.
     */
    private void setLayoutTipsStr(long currentTimeMillisSeconds, ConfigItem tobeCompletedConfig, int canBeReceiveAsGold,
                                  int currentStepGoldSum, int currentNeedAsGold, long lastCurrentStep, long stepDurationInMillSecond,
                                  StringBuilder tipsText, boolean isCount, long perStepCountMaxInMillSecond, int stepMaxNumber) {
        if (PluginRely.isLoginSuccess()) {
            if (isCount) { //进度计算
                //当前真实进度
                if (currentTimeMillisSeconds < perStepCountMaxInMillSecond) {
                    tipsText.append(getDefaultHint());
                } else {
                    if (canBeReceiveAsGold > 0 && tobeCompletedConfig == null) {
                        tipsText.append("领").append(canBeReceiveAsGold).append("币");
                    } else {
                        tipsText.append(currentStepGoldSum).append("币");

                    }
                }
            } else {
                if (currentTimeMillisSeconds < perStepCountMaxInMillSecond) {
                    if (stepMaxNumber <= 1) {
                        tipsText.append(currentNeedAsGold).append("币");
                    } else {
                        tipsText.append(getDefaultHint());
                    }

                } else {
                    // In the non-counting form "领N币" also appears while a tier remains if a tier
                    // was already completed and time into it is still below one sub-step.
                    if (canBeReceiveAsGold > 0 && (tobeCompletedConfig == null || (lastCurrentStep > 0 && stepDurationInMillSecond < perStepCountMaxInMillSecond))) {
                        tipsText.append("领").append(canBeReceiveAsGold).append("币");
                    } else {
                        tipsText.append(currentStepGoldSum).append("币");
                    }
                }
            }
        } else {
            tipsText.append(getDefaultHint());
        }
    }

    private String getDefaultHint() {
        String str;
        // With the login-reward experiment, a boost shows "奖励", a logged-out user "登录赚钱",
        // otherwise "赚金币"; without it, "奖励" with a boost and "赚金币" without.
        boolean isLoginReward = ABTestUtil.isDurationTaskLoginRewardNew();

        if(isLoginReward) {
            if(isShowExtTips()) {
                str = "奖励";
            }else if(!PluginRely.isLoginSuccess()){
                str = "登录赚钱";
            } else {
                str = "赚金币";
            }
        } else {
            str="奖励";
            if(!isShowExtTips()){
                str = "赚金币";
            }
        }

        return str;
    }

    private String getDisplayValue(float originValue) {
        int intValue = (int) originValue;
        // Whole values drop the decimal: 2.0 becomes "2", 1.5 stays "1.5".
        return (originValue == intValue) ? String.valueOf(intValue) : String.valueOf(originValue);
    }

    /**
     * 设置阅读时长
     *
     * @param readDuration
     */
    @Override
    public void setReadTaskReadDuration(ReadDuration readDuration) {
        // Setting the source starts the tick if none is pending, so progress begins updating
        // without a separate start call.
        mReadDuration = readDuration;
        if (!mHandler.hasMessages(MSG_TIMING)) {
            startReadTask();
        }
    }

    @Override
    public void setConflictReadDuration(ReadDuration conflictReadDuration) {
        mConflictReadDuration = conflictReadDuration;
    }

    @Override
    public String getWelfareType() {
        // Empty string when no task is loaded.
        return mReadGoldTask != null ? mReadGoldTask.getWelfareType() : "";
    }

    @Override
    public void updateReadTaskPoint() {
        if (mReadGoldTask != null) {
            List<ConfigItem> configs = mReadGoldTask.getConfigs();
            if (configs != null) {
                for (ConfigItem configItem : configs) {
                    // The red point turns on if any tier is at status 2, and off otherwise or when
                    // no tiers are loaded.
                    if (configItem.getStatus() == 2) {
                        MainTabConfig.setReadTaskRedPoint(true);
                        return;
                    }
                }
            }
        }
        MainTabConfig.setReadTaskRedPoint(false);
    }

    @Override
    public String getReadTaskContentEvent() {
        if (isShowExtTips()) {
            // Event label includes the boost coefficient as a float, such as "2.0倍".
            return "奖励限时翻倍状态-" + getAdditionalRewardsCoefficient() + "倍";
        }
        return "金币状态";
    }

    @Override
    public ConfigItem getLastFinishButNotReceiveTask() {
        // Debug builds log every tier first; the search then runs from the end so the last
        // CAN_RECEIVE tier in list order is returned, or null if none.
        if (mReadGoldTask != null && mReadGoldTask.getConfigs() != null && !(mReadGoldTask.getConfigs().isEmpty())) {
            if(PluginRely.isDebuggable()) {
                for (int i = 0; i < mReadGoldTask.getConfigs().size(); i++) {
                    LOG.D("TTS_Manager","playCoinTip : 任务："+i+" 内容： "+mReadGoldTask.getConfigs().get(i));
                }

            }

            for (int i = mReadGoldTask.getConfigs().size() - 1; i >= 0; i--) {
                if (mReadGoldTask.getConfigs().get(i).getStatus() == TaskStatus.CAN_RECEIVE.getStatus()) {
                    //从后向前第一个就绪的
                    return mReadGoldTask.getConfigs().get(i);
                }
            }
        }
        return null;
    }

    @Override
    public CoinState getCoinRetentionTips() {
        // Sums the coins of all CAN_RECEIVE tiers and picks the first UN_RECEIVE tier in list
        // order as the next goal; returns null when no tiers are loaded.
        if(mReadGoldTask != null && mReadGoldTask.getConfigs() != null && !(mReadGoldTask.getConfigs().isEmpty())) {

            boolean needGet = true;
            ConfigItem need = null;
            int total = 0;
            //循环任务
            for(ConfigItem item : mReadGoldTask.getConfigs()) {
                if(item.getStatus() == TaskStatus.CAN_RECEIVE.getStatus()) {
                    total += (int)(item.getCoin() * item.getReceiveMultiple());
                } else if(need == null && item.getStatus() == TaskStatus.UN_RECEIVE.getStatus()) {
                    need = item;
                    needGet = false;
                }
            }

            long time = getTodayReadTime();
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            if(!needGet) {
                //拼接金币数还需要的时间
                long t = (long)((getTaskTime(need) - time)/1000);

                if(t < 60) {
                    ssb.append(String.format("再看%1$d秒得", t));
                } else {
                    // Minutes rounded up: 125 s shows 3.
                    ssb.append(String.format("再看%1$d分得", (int)Math.ceil(t/60F)));
                }

                // The next tier's coins are added, so the text shows what is earned once it
                // completes.
                total += (int)(need.getCoin() * need.getReceiveMultiple());

                RetentionCoinDialog.Companion.log("计算时间：" + "今天阅读时间 = " + time + "(ms) , 下个任务 = " + need +
                        ", 下一次需要的时间 = " + t + "(s) , 获取的金币数 = " + total);
            } else {

                ssb.append("任务已完成+");
            }

            // Only the appended coin amount gets the highlight color.
            ssb.append(String.format("%1$d金币", total), new ForegroundColorSpan(getHighlightColor()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The id is empty and needGet true when no unfinished tier was found.
            return new CoinState(ssb, needGet ? "" : need.getId(), needGet, total);

        }
        return null;
    }


    @ColorInt
    public int getHighlightColor() {
        try {
            // Falls back to black if parsing throws.
            return Color.parseColor("#FF560D");
        } catch (Exception e) {
            return APP.getResources().getColor(android.R.color.black);
        }
    }

    public void getTaskByOpenBookConfig() {
        // Replaces the tier list for the current task type; the timer starts only when one is
        // found.
        mReadGoldTask = PluginRely.getTaskByOpenBookConfig(mTaskType);
        if (mReadGoldTask != null) {
            startReadTask();
        }
    }

    @Override
    public void jumpGoldH5(Activity activity) {
        // 点击跳转前重新请求任务配置
        GoldHelper.getInstance().pushTask(null);
        GoldHelper.getInstance().pullCfgAndSave();
        reportTimeDuration();
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(APP.getResources().getString(R.string.net_error_tips_new));
            return;
        }
        String url = null;
        boolean isCenterPop = false;
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        String source = "reading_task".equals(mTaskType) ? "reader" : // 新增进入来源上报
                ("ting_task".equals(mTaskType) ? "audioPlayer" : "");

        // Any welfare type other than "old" opens the half-screen page with gestures disabled;
        // "old" opens the full welfare page as a centered pop.
        if (!"old".equals(mReadGoldTask.getWelfareType())) {// 半屏
            bundle.putBoolean("BUNDLE_KEY_NOT_FULLSCREEN", true);
            bundle.putBoolean("isEnableGuesture", false);
            url = URL.URL_GOLD_NEWSTYLE + "?halfPageExperimentValue=" + ABTestUtil.getUserGroupEventKey(ABTestUtil.KEY_WELFARE_HALF_PAGE_STYLE) + "&source=" + source;
        } else {// 全屏
            isCenterPop = true;
            bundle.putString("event_parameter_page", "福利");
            url = URL.URL_WELFARE_DEFAULT + "&scrollToViewTaskType=1006&" + MainTabConfig.getWelfareParam() + "&source=" + source;
        }

        DynamicPluginLauncher.openWebPage(isCenterPop, activity, url, bundle, 12296, true);
    }



    @Override
    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mVisibilityChangedListener = listener;
    }

    /**
     * 满足条件-新用户阅读当前任务倒计时
     */
    public void newUserReadShowCoinPop(String text) {
        // Sets the static flag, shared by every instance, even when hidden; the text is stored and
        // shown only when the view is visible and a listener is set.
        if (null != mReadTaskProgressLayout && mReadTaskProgressLayout.getView() != null) {
            isNeedShowNewUserTip = true;
            if (mReadTaskProgressLayout.getView().getVisibility() != View.VISIBLE) {
                return;
            }
            if (null != mVisibilityChangedListener) {
                this.mVisibilityChangedListener.onVisibilityChanged(View.VISIBLE);
                newReadShowText = text;
                mVisibilityChangedListener.showCoinPop(0, 0, true, text);
            }
        }
    }
    /**
     * 上报阅读时长并上传任务
     */
    private void reportTimeDuration(){
        // Records duration first, then uploads through TaskMgr after 200 ms on the main handler.
        if(mReadDuration != null)
            mReadDuration.onEvent();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskMgr.getInstance().uploadTasks();
            }
        },200);
    }

    private void log(String msg){
        // Tags with the same name as TAG at info level.
        LOG.I("ReadTaskProgressManager",msg);
    }
}
