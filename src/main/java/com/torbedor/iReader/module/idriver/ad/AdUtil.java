/*
 * Host-side ad helper that turns each ad request into a Bundle whose transact_command names the
 * operation. It sends that Bundle through the ad module's AdProxy or through an IAdView, then
 * reads either a boolean under result or a named key from the reply. A null proxy, view or reply
 * reads as false, null or 0. In that case the ad wall calls post a negative reply on the main
 * thread instead. The show-ad checks first run isPreventAd, which uses privileges and a stored
 * no-ad end time and needs no module. The class also keeps per-day counters and event lists as
 * date-prefixed strings in SPHelperTemp, plus a listen-pause flag and a quick-resume timestamp.
 */
package com.torbedor.iReader.module.idriver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 宿主侧的广告工具。广告策略、广告位和广告墙都在广告模块里，这里以 transact_command 转发；
 * 广告模块没有装载时，策略类查询返回 null/false，广告位不展示，广告墙不出现。
 * 会员、免广告特权和免广告时长的判断在本地进行，始终有效。
 */
public class AdUtil {

    public static final String KEY_COMMAND = "transact_command";
    public static final String KEY_POSITION = "position_id";
    public static final String KEY_RESULT = "result";
    public static final String KEY_AD_WALL_IS_SHOW = "COMMAND_AD_WALL_IS_SHOW";

    /** 免广告时长的截止时间（毫秒），由广告模块在发放免广告时长时写入 */
    public static final String SP_KEY_NO_AD_END_TIME = "sp_key_no_ad_end_time";

    /**
     * Main-looper handler. Replies built locally when no module answers are posted here, so
     * listeners run on the main thread and only after the calling method has returned.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** 广告打断了听书 */
    private static volatile boolean sAdPauseListen;

    /**
     * Wall-clock time of the last resumeHolderQuick call in milliseconds, or 0 before the first
     * call. Only that synchronized method reads or writes it.
     */
    private static long sLastHolderResumeTime;

    private AdUtil() {
    }

    /**
     * 全局弹窗广告能否展示的判断结果
     */
    public interface GlobalDialogAdJudgeListener {
        void judgeCanShow(boolean isCanShow, IAdView adView);
    }

    public interface GlobalDialogAdListener {
        void onDismiss(IAdView adView);

        void onShow(IAdView adView);
    }

    // ---------------------------------------------------------------- 与广告模块通信

    public static AdProxy getAdProxy() {
        return ProxyFactory.createProxy(AdProxy.class);
    }

    /**
     * Returns a fresh Bundle holding only the command name; callers add their own arguments after
     * it.
     */
    private static Bundle command(String command) {
        Bundle params = new Bundle();
        params.putString(KEY_COMMAND, command);
        return params;
    }

    /**
     * A null proxy yields null, which resultOf and the other readers treat as no answer.
     */
    private static Bundle transact(AdProxy proxy, Bundle params, Callback callback) {
        if (proxy == null) {
            return null;
        }
        return proxy.transact(params, callback);
    }

    private static Bundle transact(Bundle params, Callback callback) {
        return transact(getAdProxy(), params, callback);
    }

    /**
     * Passes no callback, so a view command sent this way can answer only through the returned
     * Bundle.
     */
    private static Bundle transact(IAdView adView, Bundle params) {
        if (adView == null) {
            return null;
        }
        return adView.transact(params, null);
    }

    /**
     * False for a missing reply, and also for a reply without the result key.
     */
    private static boolean resultOf(Bundle reply) {
        return reply != null && reply.getBoolean(KEY_RESULT, false);
    }

    private static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    // ---------------------------------------------------------------- 本地检查（会员、免广告）

    /**
     * 会员、免广告特权，或处于免广告时长内时不展示广告
     */
    public static boolean isPreventAd() {
        PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
        // The checks short-circuit, so the stored end time is read only when neither privilege
        // check passes.
        return privilegeManager.hasPrivilege(false) || privilegeManager.hasNoAdPrivilege() || isInNoAdTime();
    }

    /**
     * 是否处于看视频获得的免广告时长内
     */
    public static boolean isInNoAdTime() {
        // A missing key gives 0, which is not later than any positive current time, so it means
        // not in no-ad time. Example: end 1,000,000 with now 999,000 gives true. At exactly
        // 1,000,000 it gives false, because the comparison is strict.
        long endTime = SPHelperTemp.getInstance().getLong(SP_KEY_NO_AD_END_TIME, 0L);
        return endTime > PluginRely.getServerTimeOrPhoneTime();
    }

    /**
     * 新用户7日内去阅读任务插页的实验，由广告策略下发
     */
    public static boolean needForbiddenAdInSevenDays() {
        // Without the module the reply is null, so this returns false.
        return resultOf(transact(command("need_forbidden_ad_in_seven_days"), null));
    }

    public static boolean isDebug() {
        return PluginRely.isDebuggable();
    }

    // ---------------------------------------------------------------- 广告位

    public static boolean isShowAd(AdProxy proxy, Bundle params) {
        // The local check runs first, so while ads are prevented the module is never asked.
        if (proxy == null || isPreventAd()) {
            return false;
        }
        // Copies the caller's Bundle so that adding the command key leaves it unchanged. A null
        // params becomes an empty Bundle, so the module receives only the command.
        Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        bundle.putString(KEY_COMMAND, "is_show_ad");
        return resultOf(proxy.transact(bundle, null));
    }

    public static boolean isShowAd(AdProxy proxy, String positionId) {
        Bundle params = new Bundle();
        params.putString(KEY_POSITION, positionId);
        return isShowAd(proxy, params);
    }

    /**
     * Same flow as the proxy overload, but the command goes to one ad view instead of the module.
     */
    public static boolean isShowAd(IAdView adView, Bundle params) {
        if (adView == null || isPreventAd()) {
            return false;
        }
        Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        bundle.putString(KEY_COMMAND, "is_show_ad");
        return resultOf(adView.transact(bundle, null));
    }

    /**
     * Same check as isShowAd; there is no separate command for pop ads.
     */
    public static boolean isShowScreenPopAd(AdProxy proxy, Bundle params) {
        return isShowAd(proxy, params);
    }

    /**
     * Fire-and-forget: any reply is ignored, and a null proxy makes this a no-op.
     */
    public static void showScreenPopAd(AdProxy proxy, String positionId) {
        Bundle params = command("show_screen_pop_ad");
        params.putString(KEY_POSITION, positionId);
        transact(proxy, params, null);
    }

    /**
     * Same check as isShowAd; there is no separate command for interstitials.
     */
    public static boolean isShowInterstitialAd(AdProxy proxy, Bundle params) {
        return isShowAd(proxy, params);
    }

    public static void showInterstitialAd(AdProxy proxy, String positionId) {
        Bundle params = command("show_interstitial_ad");
        params.putString(KEY_POSITION, positionId);
        transact(proxy, params, null);
    }

    public static boolean isShowReadPageAd(IAdView adView, Bundle params) {
        return isShowAd(adView, params);
    }

    /**
     * 广告模块给出的结果再经过本地的会员/免广告检查
     */
    public static boolean isShowReadPageAd(boolean show) {
        // Example: show true with a no-ad privilege returns false. Show false returns false
        // without running the local checks at all.
        return show && !isPreventAd();
    }

    /**
     * No prevention check runs here, and a null view makes this a no-op.
     */
    public static void showReadPageAd(IAdView adView, Bundle params) {
        Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        bundle.putString(KEY_COMMAND, "show_read_page_ad");
        transact(adView, bundle);
    }

    /**
     * Same shape as isShowAd, but the command is is_load_read_page_ad.
     */
    public static boolean isLoadReadPageAd(IAdView adView, Bundle params) {
        if (adView == null || isPreventAd()) {
            return false;
        }
        Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        bundle.putString(KEY_COMMAND, "is_load_read_page_ad");
        return resultOf(adView.transact(bundle, null));
    }

    /**
     * A null view is ignored, and the boolean returned by loadAd is dropped.
     */
    public static void loadReadPageAd(IAdView adView) {
        if (adView != null) {
            adView.loadAd();
        }
    }

    /**
     * Reports the current reading position to the view as five keyed values, passed through
     * unchanged.
     */
    public static void noticeAdPageChanged(IAdView adView, boolean isVertical, int chapterIndex, int pageIndex, int chapterOffset, int type) {
        Bundle params = command("notice_page_changed");
        params.putBoolean("is_vertical", isVertical);
        params.putInt("chapter_index", chapterIndex);
        params.putInt("page_index", pageIndex);
        params.putInt("chapter_offset", chapterOffset);
        params.putInt("type", type);
        transact(adView, params);
    }

    /**
     * @param lifecycle lifecycle_on_resume、lifecycle_on_pause
     */
    public static void setLifecycle(IAdView adView, String lifecycle) {
        // The lifecycle string itself is sent as the command, so it must be a command the view
        // accepts.
        transact(adView, command(lifecycle));
    }

    public static String getAdTactic(AdProxy proxy, String positionId) {
        Bundle params = command("get_ad_tactic");
        params.putString(KEY_POSITION, positionId);
        Bundle reply = transact(proxy, params, null);
        // Null when the module is missing, when the reply is missing, or when the reply has no
        // param_ad_tactic.
        return reply == null ? null : reply.getString("param_ad_tactic");
    }

    // ---------------------------------------------------------------- 全局弹窗广告

    public static void isCanShowGlobalDialogAd(Activity activity, final GlobalDialogAdJudgeListener listener) {
        // Without a listener there is nowhere to report, so nothing is computed.
        if (listener == null) {
            return;
        }
        AdProxy proxy = getAdProxy();
        // The view is requested only when there is a module and an activity and ads are not
        // prevented. Otherwise adView stays null and canShow is false.
        final IAdView adView = (proxy == null || activity == null || isPreventAd()) ? null : proxy.getAdView(activity, "GLOBAL_DIALOG");
        final boolean canShow = adView != null && isShowAd(adView, null);
        // The answer is always posted through the main Handler, even when this runs on the main
        // thread, so the listener fires after this method returns.
        post(new Runnable() {
            @Override
            public void run() {
                listener.judgeCanShow(canShow, adView);
            }
        });
    }

    public static void showGlobalAdDialogAd(final IAdView adView, Activity activity, int coinNum, String scene, final GlobalDialogAdListener listener) {
        // A finishing activity gets no dialog and no callback.
        if (adView == null || activity == null || activity.isFinishing()) {
            return;
        }
        Bundle params = command("show_global_dialog_ad");
        params.putInt("coin_num", coinNum);
        params.putString("scene", scene);
        adView.transact(params, new Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                // on_show is checked first, so a reply with both flags set counts as a show, and a
                // reply with neither flag is ignored.
                if (listener == null || bundle == null) {
                    return;
                }
                if (bundle.getBoolean("on_show", false)) {
                    listener.onShow(adView);
                } else if (bundle.getBoolean("on_dismiss", false)) {
                    listener.onDismiss(adView);
                }
            }
        });
    }

    public static Bundle getShowActiveIncentiveAdVideoDialogConfig(int feeUnit, String position, String scene) {
        Bundle params = command("get_active_incentive_video_dialog_config");
        params.putInt("param_fee_unit", feeUnit);
        params.putString(KEY_POSITION, position);
        params.putString("scene", scene);
        // Returns the module's reply as is, or null without the module.
        return transact(params, null);
    }

    // ---------------------------------------------------------------- 广告墙

    /**
     * 询问广告墙是否展示；没有广告模块时回复“不展示”
     */
    public static void judgeShowAdWall(String entrance, Callback callback) {
        // The cast selects the private String overload; a bare null would be ambiguous with the
        // LockInfo overload.
        judgeShowAdWall(entrance, (String) null, callback);
    }

    public static void judgeShowAdWall(String entrance, LockInfo lockInfo, Callback callback) {
        // Forwards the lock's jsonAdWallConfig string, or null when no lock info is given.
        judgeShowAdWall(entrance, lockInfo == null ? null : lockInfo.jsonAdWallConfig, callback);
    }

    private static void judgeShowAdWall(String entrance, String adWallConfig, final Callback callback) {
        AdProxy proxy = getAdProxy();
        // When the module is present and ads are allowed, the module answers through the callback
        // and the local reply below is skipped.
        if (proxy != null && !isPreventAd()) {
            Bundle params = command("judge_show_ad_wall");
            params.putString("param_ad_wall_entrance", entrance);
            params.putString("param_ad_wall_config", adWallConfig);
            proxy.transact(params, callback);
            return;
        }
        if (callback == null) {
            return;
        }
        // Otherwise a Bundle with COMMAND_AD_WALL_IS_SHOW set to false is posted to the main
        // thread, so callers get a reply of the same shape either way.
        post(new Runnable() {
            @Override
            public void run() {
                Bundle reply = new Bundle();
                reply.putBoolean(KEY_AD_WALL_IS_SHOW, false);
                callback.onReply(reply);
            }
        });
    }

    /**
     * 打开广告墙；没有广告模块时回复 null（未获得奖励）
     */
    public static void startAdWall(String entrance, Bundle extras, final Callback callback) {
        AdProxy proxy = getAdProxy();
        // Unlike judgeShowAdWall, no prevention check runs before the wall is started.
        if (proxy != null) {
            // Copies the extras so the command and entrance keys do not alter the caller's Bundle.
            Bundle params = extras == null ? new Bundle() : new Bundle(extras);
            params.putString(KEY_COMMAND, "start_ad_wall");
            params.putString("param_ad_wall_entrance", entrance);
            proxy.transact(params, callback);
            return;
        }
        if (callback == null) {
            return;
        }
        // Posted, so the callback still runs on the main thread after this method returns.
        post(new Runnable() {
            @Override
            public void run() {
                callback.onReply(null);
            }
        });
    }

    /**
     * 广告墙单次浏览可得的奖励（分钟或金币）
     */
    public static int getAdWallRewardCount(Bundle adWallBundle) {
        if (adWallBundle == null) {
            return 0;
        }
        // Reads a float and truncates it toward zero: 2.9 gives 2, and a missing key gives 0.
        return (int) adWallBundle.getFloat("param_ad_wall_single_show_max_reward", 0f);
    }

    public static String getAdWallText(String entrance, Bundle adWallBundle) {
        Bundle params = adWallBundle == null ? new Bundle() : new Bundle(adWallBundle);
        params.putString(KEY_COMMAND, "get_ad_wall_text");
        params.putString("param_ad_wall_entrance", entrance);
        Bundle reply = transact(params, null);
        String text = reply == null ? null : reply.getString("param_ad_wall_text");
        // Empty or missing text from the module falls back to a local string, so this never
        // returns null. Example: a max reward of 5.0 gives 浏览资讯加5分钟.
        if (TextUtils.isEmpty(text)) {
            text = "浏览资讯加" + getAdWallRewardCount(adWallBundle) + "分钟";
        }
        return text;
    }

    /**
     * This overload has no local fallback and returns null when the module does not answer.
     */
    public static String getAdWallText(String entrance, int rewardCount) {
        Bundle params = command("get_ad_wall_text");
        params.putString("param_ad_wall_entrance", entrance);
        params.putInt("param_ad_wall_reward_count", rewardCount);
        Bundle reply = transact(params, null);
        return reply == null ? null : reply.getString("param_ad_wall_text");
    }

    public static boolean isCSJEcommerce() {
        return resultOf(transact(command("is_csj_ecommerce"), null));
    }

    // ---------------------------------------------------------------- 策略

    public static void sendDelayFetchTactic(String scene) {
        Bundle params = command("delay_fetch_tactic");
        params.putString("scene", scene);
        transact(params, null);
    }

    public static void initAdRes(AdProxy proxy) {
        transact(proxy, command("init_ad_res"), null);
    }

    public static void initCYSDK(AdProxy proxy) {
        transact(proxy, command("init_cy_sdk"), null);
    }

    /**
     * 广告SDK是否可以初始化，由广告策略决定
     */
    public static boolean canInitAdSdk(String platform) {
        Bundle params = command("can_init_ad_sdk");
        params.putString("platform", platform);
        // Returns false without the module, so no platform passes.
        return resultOf(transact(params, null));
    }

    /**
     * 广告策略里的SDK应用id，没有时用默认值
     */
    public static String getSDKAppId(String platform, String defaultAppId) {
        Bundle params = command("get_sdk_app_id");
        params.putString("platform", platform);
        Bundle reply = transact(params, null);
        String appId = reply == null ? null : reply.getString("app_id");
        // Falls back to defaultAppId for a null reply, a missing app_id, or an empty one.
        return TextUtils.isEmpty(appId) ? defaultAppId : appId;
    }

    /**
     * The caller's string is sent as the command itself, with no arguments.
     */
    public static void onTimeChanged(String command) {
        transact(command(command), null);
    }

    public static void triggerAdUpdate(Object msgId, Object message, Object messageType, Object contentType) {
        Bundle params = command("trigger_ad_update");
        // String.valueOf turns a null msgId, messageType or contentType into the text "null". Only
        // message stays a real null.
        params.putString("msg_id", String.valueOf(msgId));
        params.putString("message", message == null ? null : String.valueOf(message));
        params.putString("message_type", String.valueOf(messageType));
        params.putString("content_type", String.valueOf(contentType));
        transact(params, null);
    }

    public static Bundle getMallRedDotTractic() {
        return transact(command("get_mall_red_dot_tactic"), null);
    }

    public static boolean getIsGoToWelfareMall() {
        return resultOf(transact(command("is_go_to_welfare_mall"), null));
    }

    public static Bundle getVideoPageTactic() {
        return transact(command("get_video_page_tactic"), null);
    }

    /**
     * 今天剩余可看激励视频的次数
     */
    public static int getVideoTotalRemainCount() {
        Bundle reply = transact(command("get_video_total_remain_count"), null);
        // Returns 0 without the module, or when the reply has no count key.
        return reply == null ? 0 : reply.getInt("count", 0);
    }

    public static boolean isChapterEndAddChapterRecBook() {
        return resultOf(transact(command("is_chapter_end_add_chapter_rec_book"), null));
    }

    public static Bundle showOpenOrInstallDialog(Callback callback) {
        // Returns the module's immediate reply; any later result comes through the callback.
        // Without the module the callback is never called.
        return transact(command("show_open_or_install_dialog"), callback);
    }

    // ---------------------------------------------------------------- 听书

    public static void setAdPauseListen(boolean pause) {
        // A volatile flag, so a write on one thread is seen on others. Nothing in this class
        // clears it on its own.
        sAdPauseListen = pause;
    }

    public static boolean isAdPauseListen() {
        return sAdPauseListen;
    }

    /**
     * 广告需要时暂停听书
     */
    public static void pauseListen() {
        transact(command("pause_listen"), null);
    }

    public static void resumeTTSListen(int bookId) {
        Bundle params = command("resume_tts_listen");
        params.putInt("book_id", bookId);
        transact(params, null);
    }

    /**
     * 是否正在播放解锁听书时长的激励视频
     */
    public static boolean isPlayUnlockTimeVideo() {
        return resultOf(transact(command("is_play_unlock_time_video"), null));
    }

    /**
     * 距上次恢复不到 seconds 秒时算作快速恢复
     */
    public static synchronized boolean resumeHolderQuick(long seconds) {
        long now = System.currentTimeMillis();
        // Example with seconds = 3: calls at 10,000 ms and then 12,000 ms make the second call
        // quick. The very first call returns false because the stored time is still 0.
        boolean quick = sLastHolderResumeTime > 0 && now - sLastHolderResumeTime < seconds * 1000L;
        // Updated on every call, so the gap is always measured from the previous call, quick or
        // not.
        sLastHolderResumeTime = now;
        return quick;
    }

    // ---------------------------------------------------------------- 每日计数

    /**
     * yyyy-MM-dd
     */
    public static String getDate(long time) {
        // Builds a new formatter on each call because SimpleDateFormat is not thread-safe. The
        // device's default time zone decides which day a time falls on.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    private static String today() {
        // Every daily key takes "today" from the same clock, PluginRely.getServerTimeOrPhoneTime.
        return getDate(PluginRely.getServerTimeOrPhoneTime());
    }

    /**
     * 计数按“日期_次数”保存，不是今天的计数为 0
     */
    public static int getCountByTodayCount(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        // Example: with today's date D, the value D_3 gives 3, a value from any other day gives 0,
        // and D_x gives 0 through the caught NumberFormatException.
        String prefix = today() + "_";
        if (!value.startsWith(prefix)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getTodayCount(String key) {
        // A missing key reads as an empty string, and so as 0.
        return getCountByTodayCount(SPHelperTemp.getInstance().getString(key, ""));
    }

    public static void setTodayCount(String key, int count) {
        SPHelperTemp.getInstance().setString(key, today() + "_" + count);
    }

    /**
     * 今天的计数加一
     */
    public static void setTodayCount(String key) {
        // Example: a stored D_2 becomes D_3, while a value from an earlier day restarts at D_1.
        setTodayCount(key, getTodayCount(key) + 1);
    }

    /**
     * 记录今天发生过的事件，按“日期_事件1,事件2”保存
     */
    public static void setTodayEvent(String key, String event) {
        String prefix = today() + "_";
        String value = SPHelperTemp.getInstance().getString(key, "");
        // A value from another day, or no value at all, is reset to today's bare prefix, so
        // earlier days' events are discarded.
        if (value == null || !value.startsWith(prefix)) {
            value = prefix;
        }
        String events = value.substring(prefix.length());
        // Commas are added on both sides so that only whole entries match. Example: with events
        // a,bc, event b is not found but bc is, so duplicates are never appended.
        if (("," + events + ",").contains("," + event + ",")) {
            return;
        }
        // The first event of the day is stored without a leading comma.
        events = events.length() == 0 ? event : events + "," + event;
        SPHelperTemp.getInstance().setString(key, prefix + events);
    }

    public static String buildUserNamePreKey(String key) {
        // Prefixes the key with the current account's user name, so each user keeps separate
        // values.
        return Account.getInstance().getUserName() + "_" + key;
    }

    /**
     * 毫秒数格式化为“1小时5分3秒”，为 0 的单位不显示
     */
    public static String getTimeFormatNoZero(long millis) {
        // Negative input is clamped to 0. Example: 3,903,000 ms is 3903 s, which gives 1小时5分3秒,
        // while 60,000 ms gives 1分 with no seconds part.
        long totalSeconds = Math.max(0, millis / 1000);
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append("小时");
        }
        if (minutes > 0) {
            builder.append(minutes).append("分");
        }
        // The seconds part is also written when nothing came before it, so 0 ms or anything under
        // a second gives 0秒.
        if (seconds > 0 || builder.length() == 0) {
            builder.append(seconds).append("秒");
        }
        return builder.toString();
    }

    public static String getJavaStackTrace() {
        StringBuilder builder = new StringBuilder();
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            builder.append(element.toString()).append('\n');
        }
        return builder.toString();
    }
}
