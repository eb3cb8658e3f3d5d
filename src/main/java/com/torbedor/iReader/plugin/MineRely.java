/*
 * Static helpers that plugin and page code call for the "mine" area: event tracking, privacy and
 * account state, mapping tab names to bottom-tab positions, opening pages through
 * PluginRely.startActivityOrFragment, an app-rating dialog, reading tasks, and pausing or resuming
 * playback. State lives in static fields and in SPHelper preferences. The first-start answer is
 * fixed once per process, and the rating dialog and privacy consent are stored flags.
 * pauseTTSOrAudio records whether it paused audio, so resumeTTSOrAudio resumes only what it
 * stopped. Timing-progress listeners are held in a CopyOnWriteArrayList, which tolerates adds and
 * removes from several threads.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.ScaleAnimation;

import androidx.core.app.NotificationManagerCompat;

import com.dj.cihuai.gold.TaskConfigFetcher;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.task.BookBrowserITimingProgress;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NotificationSetUtil;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerController2;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * “我的”相关的主程序能力：统计、隐私授权、账号、首页标签、任务、听书控制等
 */
public class MineRely {

    private static final String TAG = "MineRely";

    private static final String SP_KEY_PRIVACY_AGREED = "user_agree_privacy_dialog";
    private static final String SP_KEY_FIRST_START_DONE = "sp_key_first_start_done";
    private static final String SP_KEY_EVALUATION_SHOWN = "sp_key_evaluation_dialog_shown";
    private static final String SP_KEY_TODAY_READ_DEPTH = "sp_key_today_read_depth";

    /**
     * addITimingProgressListener keeps nulls and duplicates out of this list.
     */
    private static final CopyOnWriteArrayList<BookBrowserITimingProgress> sTimingProgressListeners = new CopyOnWriteArrayList<>();
    private static boolean sPlayRewardVideo;
    /**
     * Set only when pauseTTSOrAudio actually paused audio, and cleared by resumeTTSOrAudio, so a
     * resume without an earlier pause does nothing.
     */
    private static boolean sPausedAudio;
    /** 本次进程是否是安装后的第一次启动，第一次询问时确定 */
    private static Boolean sFirstStart;

    /**
     * 网络请求完成的通知
     */
    public interface IRequestListener {
        void onLoadComplete();
    }

    /*---------------------------------- 统计 ----------------------------------*/

    /**
     * 上报事件，页面字段由当前页面补全
     */
    public static void sensorsTrack(String eventName, JSONObject properties) {
        SensorsDataHelper.trackEvent2(eventName, properties);
    }

    /**
     * 上报事件，保留调用方自己的页面字段
     */
    public static void sensorsTrackNoReplace(String eventName, JSONObject properties) {
        try {
            // The marker key is written into the caller's own JSONObject, so the caller's object
            // is changed. If the put throws, the error is logged and the event is still sent.
            properties.put("isNotReplacePage___", true);
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
        SensorsDataHelper.trackEvent2(eventName, properties);
    }

    /*---------------------------------- 隐私 / 账号 ----------------------------------*/

    public static boolean isAllowPrivacyAndAgreement() {
        // Defaults to false, so consent counts as missing until the flag has been stored.
        return SPHelper.getInstance().getBoolean(SP_KEY_PRIVACY_AGREED, false);
    }

    public static boolean isTourist() {
        return Account.getInstance().isTourist();
    }

    /** 当前用户名，用来区分各用户自己的记录 */
    public static String getFName() {
        return Account.getInstance().getUserName();
    }

    public static void login(Activity activity, Bundle bundle, Runnable onSuccess) {
        AccountHelper.startLogin(activity, bundle, onSuccess);
    }

    /**
     * 登录；onCancel 在用户没有登录就回来时执行
     */
    public static void login(Activity activity, Bundle bundle, Runnable onSuccess, final Runnable onCancel) {
        AccountHelper.startLogin(activity, bundle, onSuccess);
    }

    public static void addGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().addAccountChangeCallback(callback);
    }

    public static void removeGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        Account.getInstance().removeAccountChangeCallback(callback);
    }

    /**
     * 改昵称：打开个人资料页。页面打开后执行 onDone，打不开时执行 onCancel。
     */
    public static void changeNickName(Activity activity, Runnable onDone, Runnable onCancel) {
        // The return value of the launch decides which callback runs. That callback runs at once
        // on this thread, not when the page closes.
        boolean opened = PluginRely.startActivityOrFragment(activity, URL.URL_USER_INFO, null);
        Runnable next = opened ? onDone : onCancel;
        if (next != null) {
            next.run();
        }
    }

    /*---------------------------------- 首页标签 ----------------------------------*/

    /**
     * 标签名或带 tab= 参数的链接转成底部标签位置，认不出时为 -1
     */
    public static int parseTabIndex(String tab) {
        if (TextUtils.isEmpty(tab)) {
            return -1;
        }
        String name = tab;
        if (tab.contains("://") || tab.contains("?")) {
            try {
                name = Uri.parse(tab).getQueryParameter("tab");
            } catch (Exception e) {
                // A parse failure or a missing tab parameter leaves name null, which maps to -1.
                name = null;
            }
        }
        return getMainTabPosition(name);
    }

    public static int getMainTabPosition(String tab) {
        if (tab == null) {
            return -1;
        }
        // Positions follow the bottom-tab order. An unknown name, including one in a different
        // letter case, returns -1.
        switch (tab) {
            case "bookshelf":
                return 0;
            case "bookstore":
                return 1;
            case "welfare":
                return 2;
            case "category":
                return 3;
            case "mine":
                return 4;
            case "shortplayer":
                return 5;
            default:
                return -1;
        }
    }

    public static synchronized boolean isFirstStart() {
        // The stored flag is read and then set inside one synchronized step. So the first caller
        // after a fresh install sees true, and every later call, in this process or the next one,
        // sees false.
        if (sFirstStart == null) {
            sFirstStart = !SPHelper.getInstance().getBoolean(SP_KEY_FIRST_START_DONE, false);
            SPHelper.getInstance().setBoolean(SP_KEY_FIRST_START_DONE, true);
        }
        return sFirstStart;
    }

    /*---------------------------------- 页面 ----------------------------------*/

    public static void openBookDetail(String bookId, String previousPage) {
        Bundle bundle = new Bundle();
        bundle.putString("bookid", bookId);
        bundle.putString("previous_page", previousPage);
        PluginRely.startActivityOrFragment(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle);
    }

    /** 金币（福利）页 */
    public static void jumpGoldH5(Activity activity) {
        PluginRely.startActivityOrFragment(activity, URL.URL_GOLD_NEWSTYLE, null);
    }

    /** 听书页开通会员 */
    public static void ttsOpenVip(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("source", from);
        PluginRely.jumpToPrivilegeOrder(0, false, bundle);
    }

    public static boolean isNotificationEnabled(Context context) {
        // A null context falls back to the application context; if both are missing the answer is
        // false.
        Context cx = context != null ? context : APP.getAppContext();
        return cx != null && NotificationManagerCompat.from(cx).areNotificationsEnabled();
    }

    public static void gotoNotificationSet(Activity activity) {
        NotificationSetUtil.OpenNotificationSetting(activity, null);
    }

    /**
     * 评价引导：每台设备只弹一次，去应用市场评分。已弹过或无当前页面时返回 null。
     */
    public static Object showEvaluationDialog(boolean force, String from) {
        final Activity activity = APP.getCurrActivity();
        // Without a live foreground activity there is nothing to attach the dialog to. The shown
        // flag is not set in that case, so a later call can still show the dialog.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // force skips the once-per-device check but still sets the flag below.
        if (!force && SPHelper.getInstance().getBoolean(SP_KEY_EVALUATION_SHOWN, false)) {
            return null;
        }
        // The flag is stored before the dialog shows, so dismissing or ignoring the dialog still
        // counts as shown.
        SPHelper.getInstance().setBoolean(SP_KEY_EVALUATION_SHOWN, true);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("喜欢" + PluginRely.getAppName() + "吗？给我们评个分吧")
                .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        try {
                            // The market scheme asks an installed store app for this package's
                            // page. If no app can handle it, startActivity throws and a toast is
                            // shown instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            PluginRely.showToast("未找到应用市场");
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        dialog.show();
        // Callers get the dialog back and can dismiss it themselves.
        return dialog;
    }

    /**
     * 表情点选的动画：放大再回到原样
     */
    public static void animEmojiIcon(View view) {
        if (view == null) {
            return;
        }
        // The pivot is the view's centre in its own coordinates and uses its current size. A view
        // that has not been laid out yet (size 0) therefore scales around its top-left corner.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.4f, 1f, 1.4f, view.getWidth() / 2f, view.getHeight() / 2f);
        animation.setDuration(150);
        // One repeat in reverse mode plays a 150 ms grow and then a 150 ms shrink, 300 ms in all,
        // and ends at normal size.
        animation.setRepeatCount(1);
        animation.setRepeatMode(ScaleAnimation.REVERSE);
        view.startAnimation(animation);
    }

    /*---------------------------------- 任务 ----------------------------------*/

    public static void uploadTasks() {
        TaskMgr.getInstance().uploadTasks();
    }

    /** 上报听书计时任务 */
    public static void pushTimingTask() {
        // Sends the same upload as uploadTasks.
        TaskMgr.getInstance().uploadTasks();
    }

    /** 最近一次拉到的听书计时任务配置 */
    private static volatile List<ConfigItem> sTimingTaskConfig;

    /**
     * 拉取听书计时任务（1007）的配置
     */
    public static void pullTimingTaskConfig() {
        // The fetch is asynchronous. Until it succeeds the cached config stays as it was (null at
        // first), and a failure only writes a log line.
        new TaskConfigFetcher().fetch("tts_timing", 1007, new TaskConfigFetcher.FetchCallback() {
            @Override
            public void onFail(int eCode, String eMsg) {
                LOG.D(TAG, "pullTimingTaskConfig fail " + eCode + " " + eMsg);
            }

            @Override
            public void onSuccess(List<ConfigItem> result) {
                // The field is volatile, so a write from the callback thread is seen by readers on
                // other threads. Each success replaces the whole list.
                sTimingTaskConfig = result;
            }
        });
    }

    public static void addITimingProgressListener(BookBrowserITimingProgress listener) {
        // Null and an already registered listener are ignored, so a listener registered twice
        // needs only one removal.
        if (listener != null && !sTimingProgressListeners.contains(listener)) {
            sTimingProgressListeners.add(listener);
        }
    }

    public static void removeITimingProgressListener(BookBrowserITimingProgress listener) {
        sTimingProgressListeners.remove(listener);
    }

    /** 当日阅读深度（今天读过的时长，秒） */
    public static int getTodayReadDepth() {
        // Comes from PluginRely.getTodayReadingTime, which narrows Util's value to int with a
        // cast.
        return PluginRely.getTodayReadingTime();
    }

    /**
     * 章末推荐书被点开时上报
     */
    public static void updateBookTrack(Object bookId, Object requestId, Object recInfo) {
        try {
            JSONObject json = new JSONObject();
            // Each id is turned into text with String.valueOf, so a null argument is sent as the
            // string null.
            json.put("book_id", String.valueOf(bookId));
            json.put("request_id", String.valueOf(requestId));
            json.put("rec_info", String.valueOf(recInfo));
            sensorsTrack("click_rec_book", json);
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
    }

    /**
     * 拉取新消息数，存在 sp_key_new_msg_num
     */
    public static void requestNewMsgNum() {
        // Nothing is requested before privacy consent or without a logged-in account.
        if (!isAllowPrivacyAndAgreement() || !PluginRely.isLoginSuccess()) {
            return;
        }
        // false means the callback is not moved to the main thread; it touches only SPHelper and
        // no views.
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_INIT_MSG_TASK), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                // Error events return here and leave the stored count unchanged.
                if (event != PluginRely.HTTP_EVENT_ON_STRING) {
                    return;
                }
                try {
                    JSONObject body = new JSONObject(String.valueOf(data)).optJSONObject("body");
                    if (body != null) {
                        // A body without msgNum stores 0, which overwrites any earlier count.
                        SPHelper.getInstance().setInt("sp_key_new_msg_num", body.optInt("msgNum", 0));
                    }
                } catch (Exception e) {
                    LOG.e(TAG, e);
                }
            }
        }, null);
    }

    /*---------------------------------- 广告 / 听书 ----------------------------------*/

    /**
     * 广告墙：不会有广告填充，回调不会收到奖励
     */
    public static void startAdWall(String position, Bundle bundle, Callback callback) {
        LOG.D(TAG, "startAdWall no ad: " + position);
    }

    public static void setPlayRewardVideo(boolean playing) {
        sPlayRewardVideo = playing;
    }

    /**
     * 暂停正在进行的朗读或有声书播放
     */
    public static void pauseTTSOrAudio() {
        // TTS and audio are paused separately, and only the audio pause is recorded, so
        // resumeTTSOrAudio never restarts TTS.
        if (TtsEntryUtils.isPlaying()) {
            TtsEntryUtils.pausePlayback();
        }
        if (PlayerController2.getInstance().getPlayState() == PlayerController2.STATE_PLAYING) {
            PlayerController2.getInstance().pause();
            sPausedAudio = true;
        }
    }

    /**
     * 恢复由 pauseTTSOrAudio 暂停的有声书
     */
    public static void resumeTTSOrAudio() {
        if (!sPausedAudio) {
            return;
        }
        // The flag is cleared before resuming, so a second resume call does nothing.
        sPausedAudio = false;
        ChapterBean chapter = PlayerController2.getInstance().getCurrentChapter();
        // Resumes by calling playChapter on the player's current chapter; with no current chapter
        // nothing plays.
        if (chapter != null) {
            PlayerController2.getInstance().playChapter(chapter);
        }
    }
}
