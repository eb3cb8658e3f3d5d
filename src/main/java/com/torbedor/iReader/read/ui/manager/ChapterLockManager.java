/*
 * Decides whether the ad-unlock chapter lock applies and runs the "watch a rewarded video to
 * unlock more chapters" dialog. canUnlockChapter reloads the lock config from VideoAdHelper and
 * applies a chain of guards: book type against the rewarded flag, privilege, TTS playback, today's
 * read time, then an ARPU check on daily use count, reading time and eCPM. show opens
 * UnlockMoreDialog; a watch click plays a video through AdProxy, and a granted reward then
 * requests the unlock. The singleton keeps the config, the eCPM value, the rewarded flag and the
 * consecutive-watch count in memory, while the daily use count lives in SPHelperTemp. setReadTimer
 * must run before canUnlockChapter or updateEcpm, since both read the timer.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.ad.video.VideoRewardHandler;
import com.torbedor.iReader.core.serializedEpub.bean.LockConfig;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.ui.UnlockMoreDialog;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;

import java.lang.ref.WeakReference;

/**
 * 章节锁管理器
 * 负责管理章节锁的显示、解锁和状态管理
 */
public class ChapterLockManager {

    /**
     * Eagerly created single shared instance, so every caller sees the same config, eCPM and
     * watch-count state.
     */
    private static ChapterLockManager instance = new ChapterLockManager();
    public static final int TYPE_LOCKED = 1;
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PAID = 2;
    // 上次计算ecpm时的阅读时长
    private long lastEcpmTime;
    /**
     * Latest eCPM scaled to one ARPU window; canUnlockChapter compares it against arpuMinValue *
     * 1000.
     */
    private float ecpm;
    private boolean rewarded;
    public static final String UNLOCK_MORE_TAG = "unlock_more";
    private LockConfig lockConfig;
    /**
     * Consecutive videos watched in the open dialog: set to 0 by show and on dismiss, raised on
     * show and after each successful unlock, and compared with the strategy maximum in
     * canContinuousWatch.
     */
    private int continuousWatchCount;
    private UnlockMoreDialog unlockDialog;

    /**
     * Held weakly so the dialog's listeners do not keep the Activity alive; a watch click is
     * ignored once it has been collected.
     */
    private WeakReference<Activity> activityRef;
    private com.torbedor.iReader.task.ReadDuration readTimer;
    
    private ChapterLockManager() {
    }

    public static ChapterLockManager getInstance() {
        return instance;
    }

    private void resetUsedCount() {
        SPHelperTemp.getInstance().setInt("key_ecpm_lock_used_count", 0);
    }

    private int getUsedCount() {
        return SPHelperTemp.getInstance().getInt("key_ecpm_lock_used_count", 0);
    }


    /**
     * Raises the persisted daily use count and stamps the time, which canUnlockChapter uses to
     * reset the count when a new day starts.
     */
    public void recordUsage() {
        int usage = getUsedCount();
        SPHelperTemp.getInstance().setInt("key_ecpm_lock_used_count", usage + 1);
        SPHelperTemp.getInstance().setLong("key_ecpm_lock_used_timestamp", System.currentTimeMillis());
    }

    public long getLastUsedTimestamp() {
        return SPHelperTemp.getInstance().getLong("key_ecpm_lock_used_timestamp", 0L);
    }

    public String getStartChapterId() {
        return lockConfig == null ? "" : String.valueOf(lockConfig.getStartChapterId());
    }

    public long getReadTime() {
        return lockConfig == null ? -1 : lockConfig.getReadTime();
    }

    public long getIntervalTime() {
        // Falls back to 300 seconds when no config is loaded or the configured value is not
        // positive, which includes the -1 that loadLockConfig stores when the key is absent.
        return lockConfig == null ? 5 * 60 : (lockConfig.getIntervalTime() > 0 ? lockConfig.getIntervalTime() : 5 * 60);
    }

    public String getId() {
        return lockConfig == null ? "" : lockConfig.getId();
    }

    /**
     * Refreshes the fields in place from the latest bundle. If the bundle is null, the previous
     * config, or null, is kept.
     */
    private void loadLockConfig() {
        Bundle bundle = VideoAdHelper.getLockConfig();
        if (bundle != null) {
            if (lockConfig == null) {
                lockConfig = new LockConfig();
            }
            lockConfig.setReadTime(bundle.getLong("readTime"));
            lockConfig.setStartChapterId(bundle.getInt("startChapterId"));
            lockConfig.setIntervalTime(bundle.getInt("intervalTime", -1));
            lockConfig.setId(bundle.getString("id", ""));
            lockConfig.setBookType(bundle.getInt("supportBookType"));
            lockConfig.setArpuShow(bundle.getBoolean("arpuShow"));
            lockConfig.setArpuTime(bundle.getInt("arpuTime"));
            lockConfig.setArpuMinValue(bundle.getFloat("arpuMinValue"));
            lockConfig.setArpuDailyFrequency(bundle.getInt("arpuDailyFrequency"));
        }
    }

    private void logMessage(String message) {
        LOG.I(UNLOCK_MORE_TAG, message);
    }

    /**
     * Chapters before startChapterId count as locked; with no config loaded, every index is
     * normal.
     */
    public int getChapterLockType(int index) {
        if (lockConfig != null && index < lockConfig.getStartChapterId()) {
            return TYPE_LOCKED;
        }
        return TYPE_NORMAL;
    }

    /**
     * Guards run in order, and the first failing one returns false. Past the read-time check,
     * chapters at or after startChapterId pass. Earlier chapters go through the ARPU checks, most
     * of which only block when rewarded is set.
     */
    public boolean canUnlockChapter(int index, BookItem bookItem, boolean fromTts) {
        loadLockConfig();
        boolean recentLoginOnly = false;
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        int bookId = bookItem == null ? 0 : bookItem.mBookID;

        boolean validate = lockConfig != null && lockConfig.isValidate();
        if (!validate) {
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为获取配置无效=" + lockConfig);
            }
            return false;
        }
        if (fromTts) {
            LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为外部条件过来需要解锁，如从TTS(有特权或TTS 特权)按钮进来");
            return false;
        }

        // Book type 2 only passes when rewarded is set, type 1 only when it is not, and any other
        // type skips this check.
        int bookType = lockConfig.getBookType();
        if (bookType == 2) {
            if (!rewarded) {
                return false;
            }
        } else if (bookType == 1 && rewarded) {
            return false;
        }

        if (PrivilegeManager.getInstance().hasPrivilege(recentLoginOnly)) {//会员或者赠送或者购买都命中
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为 赠送 或 购买 或 解锁类型 vip特权中");
            }
            return false;
        }
        if (TtsEntryUtils.isPlayingBook(bookItem == null ? "" : bookItem.mFile, bookId)) {// TTS 播放中
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为TTS播放中");
            }
            return false;
        }
        // getReadDuration is in milliseconds while readTime is in seconds, so the duration is
        // divided by 1000. Example: 125000 ms against readTime 120 gives 125 > 120, which passes.
        boolean ecpmContition = readTimer.getReadDuration() / 1000 > lockConfig.getReadTime();
        if (!ecpmContition) {   // 阅读时长未达到要求
            if (PluginRely.isDebuggable()) {
                LOG.I("GZGZ_FEE", "章节锁未达客户端条件，因为时间未达到，今日阅读时间为:" + readTimer.getReadDuration() / 1000 + ",要求时长为:" + lockConfig.getReadTime());
            }
            return false;
        }
        ecpmContition = index >= lockConfig.getStartChapterId();
        if (!ecpmContition) {
            // A negative index never unlocks, even though it is below startChapterId.
            if (index < 0) {
                return false;
            }
            if (!lockConfig.isArpuShow() && rewarded) {
                return false;
            }

            int maxUnlockTime = lockConfig.getArpuDailyFrequency();
            // Day rollover: if the last recorded use was on an earlier day, the persisted count is
            // zeroed before it is compared with arpuDailyFrequency.
            if (!DATE.isSameDayOfMillis(System.currentTimeMillis(), getLastUsedTimestamp())) {
                resetUsedCount();
            }
            int usedCount = getUsedCount();
            if ((usedCount >= maxUnlockTime) && rewarded) {
                return false;
            }
            // arpuTime is in minutes. Example: arpuTime 5 needs at least 300000 ms of reading.
            boolean ecpmFreqConditionFinished = readTimer.getReadDuration() >= lockConfig.getArpuTime() * 60 * 1000;
            if (!ecpmFreqConditionFinished && rewarded) {
                return false;
            }
            // Refreshes eCPM before the threshold check. Example: arpuMinValue 2.5 blocks a
            // rewarded user once eCPM exceeds 2500.
            updateEcpm();
            if (ecpm > lockConfig.getArpuMinValue() * 1000 && rewarded) {
                return false;
            }
        }
        return true;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    /**
     * Builds a new dialog for each call. The watch count starts at 0 and becomes 1 when the dialog
     * appears, so the first video already counts toward the consecutive maximum.
     */
    public void show(final Activity activity, int index) {
        activityRef = new WeakReference<>(activity);
        int unlockNums = getUnlockChapterNums();
        this.continuousWatchCount = 0;
        unlockDialog = new UnlockMoreDialog(activity, index);

        unlockDialog.setUnlockChapterNums(unlockNums);
        unlockDialog.setShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                continuousWatchCount++;
                ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND_MORE");
            }
        });
        unlockDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                continuousWatchCount = 0;
            }
        });

        unlockDialog.setWatchClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // inQuickClick filters double taps. The click is still reported to
                // SensorsDataAutoTrackHelper on every path, early return included.
                if (PluginRely.inQuickClick() || activityRef.get() == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                showRewardVideo(activityRef.get(), unlockNums);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        unlockDialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (unlockDialog != null) {
                    unlockDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        unlockDialog.show();
    }

    /**
     * Does nothing but show a toast when offline, and does nothing when no ad proxy is available.
     */
    private void showRewardVideo(final Activity mActivity, final int unlockNums) {
        if (!NetTypeUtil.isNetworkAvailable()) {
            PluginRely.showToast("当前无网络！");
            return;
        }

        final Proxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "show_video");
        bundle.putString("reward_video_position", "VIDEOFREE");
        bundle.putString("param_video_tactic_pos", "VIDEOUNLOCKAND_MORE");
        bundle.putString("param_source", "VIDEOUNLOCKAND_MORE");
        // The ad module replies several times for one video. The reward reply sets rewardGranted,
        // and the unlock request only goes out on the later dismiss callback if a reward was
        // granted.
        adProxy.transact(bundle, new Callback() {

            private boolean rewardGranted;


            @Override
            public void onReply(Bundle result, Object... params) {
                if (VideoAdHelper.isRewardResult(result)) {
                    rewardGranted = result.getBoolean("reward_video_result");
                } else if (VideoAdHelper.isCallback(result, "param_video_callback_dismiss")) {
                    result.getFloat("param_video_reward_ecpm");
                    if (rewardGranted) {
                        requestRewardUnlock(unlockNums);
                    } else {
                        PluginRely.showToast("视频未观看完成，奖励领取失败");
                    }
                }
            }
        });
    }


    /**
     * The chapter id comes from the current unlock strategy, or is empty when no strategy is
     * available. unlockNums is the count passed in by the caller.
     */
    private void requestRewardUnlock(final int unlockNums) {

        Bundle bundle = VideoAdHelper.getUnlockStrategy();
        String chapterId = bundle != null ? bundle.getString("param_extra_reward_video_unlock_chapter_id") : "";
        VideoRewardHandler.requestUnlock(chapterId, unlockNums, "VIDEOUNLOCKAND", new VideoRewardHandler.UnlockCallback() {
            @Override
            public void onFail(int code, String message) {
                PluginRely.showToast("解锁失败");
            }

            @Override
            public void onSuccess(int chapterUnlockSize) {
                // Keeps the dialog open for another video while canContinuousWatch allows it,
                // refreshing the unlocked count and the next unlock size. Otherwise it closes the
                // dialog and shows a toast with the number unlocked. Example with a maximum of 3:
                // the count goes 1 on show, 2 after the first unlock, 3 after the second, and the
                // third unlock closes the dialog.
                if (canContinuousWatch()) {
                    continuousWatchCount++;
                    if (unlockDialog != null && unlockDialog.isShowing()) {
                        unlockDialog.onChapterUnlocked(chapterUnlockSize);
                        unlockDialog.setUnlockChapterNums(getUnlockChapterNums());
                    }

                } else {
                    if (unlockDialog != null && unlockDialog.isShowing()) {
                        unlockDialog.dismiss();
                    }
                    PluginRely.showToast("已成功解锁" + chapterUnlockSize + "章");
                }
            }
        });
    }

    /**
     * Returns 0 when no unlock strategy is available.
     */
    public int getUnlockChapterNums() {

        Bundle bundle = VideoAdHelper.getUnlockStrategy();
        return bundle != null ? bundle.getInt("param_extra_reward_video_unlock_chapter_nums") : 0;
    }

    /**
     * 更新ECPM
     */
    public void updateEcpm() {
        // Needs readTimer to be set. duration is the reading time in milliseconds since the last
        // recompute.
        long nowReadDuration = readTimer.getReadDuration();
        long duration = nowReadDuration - lastEcpmTime;
        if (lockConfig == null) {
            loadLockConfig();
            if (lockConfig == null) {
                return;
            }
        }
        // Recomputes once at least one ARPU window has passed. mul is the elapsed time in windows,
        // so the fetched eCPM is spread over them. Example: arpuTime 5 with 600000 ms elapsed
        // gives mul 2, and a fetched 4000 becomes 2000. Math.max keeps the divisor at least one
        // minute when arpuTime is 0.
        if (duration >= 1000 * 60 * lockConfig.getArpuTime()) {
            lastEcpmTime = nowReadDuration;
            float mul = duration * 1.0f / (Math.max(lockConfig.getArpuTime(), 1) * 60 * 1000);

            Bundle bundle = VideoAdHelper.getEcpmInfo("ecpm_mix_page_readend");
            if (bundle != null) {
                ecpm = bundle.getFloat("command_action_get_ecpm_num") / mul;
                // Clears the stored value after use so the next window starts from a fresh figure.
                VideoAdHelper.clearEcpmInfo("ecpm_mix_page_readend");
            }
        }
    }

    /**
     * 重置ECPM
     */
    public void reset() {
        lastEcpmTime = 0;
        ecpm = 0;
        VideoAdHelper.clearEcpmInfo("ecpm_mix_page_readend");
    }

    /**
     * Allows another video only if a strategy exists, total reward videos remain, the switch
     * equals 1 and the consecutive count is below the strategy maximum. A missing maximum reads as
     * 0 and blocks.
     */
    public boolean canContinuousWatch() {

        Bundle bundle = VideoAdHelper.getUnlockStrategy();
        if (bundle == null) {
            logMessage("不连续观看:未获取到策略信息");
            return false;
        }

        int adRemainCount = AdUtil.getVideoTotalRemainCount();
        if (adRemainCount <= 0) {
            logMessage("不连续观看:达到激励视频总次数");
            return false;
        }
        int isOpen = bundle.getInt("param_extra_reward_video_unlock_chapter_switch");
        if (isOpen != 1) {
            logMessage("不连续观看:配置关闭:" + isOpen);
            return false;
        }
        int maxCount = bundle.getInt("param_extra_reward_video_unlock_max_nums");
        if (continuousWatchCount >= maxCount) {
            logMessage("不连续观看:达到最大连续次数,当前的连续观看次数:" + continuousWatchCount + ",配置的连续观看次数:" + maxCount);
            return false;
        }
        logMessage("连续观看:,当前的连续观看次数:" + continuousWatchCount + ",配置的连续观看次数:" + maxCount);
        return true;
    }

    /**
     * Same checks as canContinuousWatch except the consecutive-count limit, so it decides whether
     * the dialog is offered at all.
     */
    public boolean shouldShowRewardDialog() {


        Bundle bundle = VideoAdHelper.getUnlockStrategy();
        if (bundle == null) {
            logMessage("不显示再看一个弹窗:未获取到策略信息");
            return false;
        }
        int adRemainCount = AdUtil.getVideoTotalRemainCount();
        if (adRemainCount <= 0) {
            logMessage("不显示再看一个弹窗:达到激励视频总次数");
            return false;
        }
        int isOpen = bundle.getInt("param_extra_reward_video_unlock_chapter_switch");
        if (isOpen != 1) {
            logMessage("不显示再看一个弹窗:配置关闭:" + isOpen);
            return false;
        }
        logMessage("显示再看一个弹窗");
        return true;
    }

    public void setReadTimer(com.torbedor.iReader.task.ReadDuration readTimer) {
        this.readTimer = readTimer;
    }
}
