/*
 * Turns host calls into Bundles for the ad module and sends them through the proxy from
 * ProxyFactory, which is fetched anew on each call. The play overloads all funnel into
 * playRewardVideo, availability checks into queryBoolean, data and strategy reads into query or
 * getStrategy, and notices into sendCommand, which drops the reply. Only the play path makes up
 * replies when the proxy is null, and it posts them through sMainHandler; the other helpers simply
 * get no reply. The isRewardCallback and isCallbackType families classify the Bundles that the
 * module later hands to a Callback.
 */
package com.torbedor.iReader.ad.video;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * 激励视频与弹窗内广告（插屏、中插信息流）的入口。视频的加载和播放都在广告模块里，
 * 这里把请求以 transact_command 转给广告模块；广告模块没有装载时：查询类返回 false/null，
 * 播放类先回调“未获得奖励”（reward_video_result=false），再回调“视频关闭”。
 */
public class VideoAdHelper {

    /** 激励视频默认的广告来源 */
    public static final String AD_SOURCE_VIDEO_FREE = "VIDEOFREE";

    /**
     * This is the name the module dispatches on; each request Bundle built in this class carries
     * it under this key.
     */
    public static final String KEY_COMMAND = "transact_command";
    /**
     * Present in reward callbacks; isRewardCallback tests that the key exists, not that its value
     * is true.
     */
    public static final String KEY_REWARD_RESULT = "reward_video_result";
    /** 回调类型，如 param_video_callback_reward、param_video_callback_dismiss */
    public static final String KEY_CALLBACK_TYPE = "param_video_callback_type";
    public static final String CALLBACK_REWARD = "param_video_callback_reward";
    public static final String CALLBACK_DISMISS = "param_video_callback_dismiss";

    /**
     * Bound to the main looper at class load, so fallback replies run on the main thread after
     * playRewardVideo has returned, not inside the caller's stack.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private VideoAdHelper() {
    }

    /**
     * Nothing is cached here; a null proxy is read everywhere in this class as no ad module.
     */
    private static AdProxy getAdProxy() {
        return ProxyFactory.createProxy(AdProxy.class);
    }

    /**
     * Returns the module's reply, or null without ever invoking the callback when there is no
     * proxy; callers that pass a callback get no fallback from here.
     */
    private static Bundle transact(Bundle params, Callback callback) {
        AdProxy proxy = getAdProxy();
        if (proxy == null) {
            return null;
        }
        return proxy.transact(params, callback);
    }

    /**
     * Fire-and-forget: there is no callback and the reply is dropped, so the caller can't learn
     * whether the module knew the command.
     */
    private static void sendCommand(String command) {
        Bundle params = new Bundle();
        params.putString(KEY_COMMAND, command);
        transact(params, null);
    }

    private static Bundle query(String command, String source, String position, int feeUnit) {
        Bundle params = new Bundle();
        params.putString(KEY_COMMAND, command);
        // The source string goes under reward_video_position and the position under
        // param_video_tactic_pos, matching what playRewardVideo and load send.
        params.putString("reward_video_position", source);
        params.putString("param_video_tactic_pos", position);
        params.putInt("param_fee_unit", feeUnit);
        return transact(params, null);
    }

    private static boolean queryBoolean(String command, String source, String position, int feeUnit) {
        Bundle reply = query(command, source, position, feeUnit);
        // Returns false both without a module and when the reply has no boolean result, so callers
        // can't tell those cases apart.
        return reply != null && reply.getBoolean("result", false);
    }

    /**
     * Sends only the command name; the reply Bundle is returned as is, or null without a module.
     */
    private static Bundle getStrategy(String command) {
        Bundle params = new Bundle();
        params.putString(KEY_COMMAND, command);
        return transact(params, null);
    }

    /**
     * 播放激励视频。广告模块不在时按“没有视频”回调：未获得奖励，随后关闭。
     */
    private static void playRewardVideo(String source, String position, String entrance, String bookId, int feeUnit, final Callback callback) {
        // With a module present, the module owns the callback from here: it gets the request with
        // entrance as param_source, the book id and the fee unit.
        AdProxy proxy = getAdProxy();
        if (proxy != null) {
            Bundle params = new Bundle();
            params.putString(KEY_COMMAND, "show_video");
            params.putString("reward_video_position", source);
            params.putString("param_video_tactic_pos", position);
            params.putString("param_source", entrance);
            params.putString("param_video_bookid", bookId);
            params.putInt("param_fee_unit", feeUnit);
            proxy.transact(params, callback);
            // This return keeps the fallback replies below from also reaching the callback.
            return;
        }
        // There is nobody to tell, so nothing is posted.
        if (callback == null) {
            return;
        }
        // Both replies go out in one Runnable, reward before dismiss, so a caller that grants on
        // reward and closes on dismiss sees no grant and then the close.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle reward = new Bundle();
                reward.putString(KEY_CALLBACK_TYPE, CALLBACK_REWARD);
                // isRewardCallback returns true for this Bundle because the key is present and the
                // type is reward; the value false is what says there is no reward.
                reward.putBoolean(KEY_REWARD_RESULT, false);
                callback.onReply(reward);

                Bundle dismiss = new Bundle();
                dismiss.putString(KEY_CALLBACK_TYPE, CALLBACK_DISMISS);
                // This one fails isRewardCallback because its type is dismiss, even though it
                // carries the reward key too.
                dismiss.putBoolean(KEY_REWARD_RESULT, false);
                callback.onReply(dismiss);
            }
        });
    }

    // ---------------------------------------------------------------- 播放

    public static void showVideoAd(String source, String position, String entrance, int feeUnit, Callback callback) {
        // The play overloads from here to loadAndShowVideo differ only in defaults: entrance
        // copies position when omitted, book id is null unless passed, fee unit is 0 when a book
        // id is passed, and AD_SOURCE_VIDEO_FREE replaces source in the Activity and Context
        // forms. Example: showVideoAd("S", "P", 5, cb) sends source S, position P, entrance P, no
        // book id and fee 5.
        playRewardVideo(source, position, entrance, null, feeUnit, callback);
    }

    public static void showVideoAd(String source, String position, int feeUnit, Callback callback) {
        playRewardVideo(source, position, position, null, feeUnit, callback);
    }

    public static void showRewardVideo(String source, String position, String entrance, int feeUnit, Callback callback) {
        playRewardVideo(source, position, entrance, null, feeUnit, callback);
    }

    public static void showRewardVideo(String source, String position, int feeUnit, Callback callback) {
        playRewardVideo(source, position, position, null, feeUnit, callback);
    }

    public static void showRewardVideo(String source, String position, String bookId, Callback callback) {
        // A call with four arguments whose third one is a String picks this overload, so that
        // String is a book id, not an entrance, and the fee unit becomes 0.
        playRewardVideo(source, position, position, bookId, 0, callback);
    }

    public static void requestVideoAd(String source, String position, String bookId, Callback callback) {
        playRewardVideo(source, position, position, bookId, 0, callback);
    }

    public static void startRewardVideo(String source, String position, String entrance, int feeUnit, Callback callback) {
        playRewardVideo(source, position, entrance, null, feeUnit, callback);
    }

    public static void loadVideoAd(String source, String position, String entrance, int feeUnit, Callback callback) {
        // Despite its name, this plays the video: it sends show_video, not the load_video command
        // that load sends.
        playRewardVideo(source, position, entrance, null, feeUnit, callback);
    }

    public static void playVideo(String source, String position, String entrance, int feeUnit, Callback callback) {
        playRewardVideo(source, position, entrance, null, feeUnit, callback);
    }

    public static void requestVideoReward(Activity activity, String position, String entrance, int feeUnit, Callback callback) {
        // The Activity is not passed on; the module receives only strings and the fee unit.
        playRewardVideo(AD_SOURCE_VIDEO_FREE, position, entrance, null, feeUnit, callback);
    }

    public static void loadAndShowVideo(Context context, String position, String entrance, int feeUnit, Callback callback) {
        // The Context is ignored the same way.
        playRewardVideo(AD_SOURCE_VIDEO_FREE, position, entrance, null, feeUnit, callback);
    }

    /**
     * 预加载某个来源的激励视频
     */
    public static void load(String source) {
        // Only the source is sent, with no position and no callback, so the caller is not told
        // when loading ends.
        Bundle params = new Bundle();
        params.putString(KEY_COMMAND, "load_video");
        params.putString("reward_video_position", source);
        transact(params, null);
    }

    // ---------------------------------------------------------------- 查询

    public static boolean isVideoAvailable(Activity activity, String position, int feeUnit) {
        // All six availability checks send is_show_video through queryBoolean; the Activity and
        // Context forms ignore that argument and ask about AD_SOURCE_VIDEO_FREE.
        return queryBoolean("is_show_video", AD_SOURCE_VIDEO_FREE, position, feeUnit);
    }

    public static boolean isVideoAvailable(String source, String position, int feeUnit) {
        return queryBoolean("is_show_video", source, position, feeUnit);
    }

    public static boolean canShowVideo(Context context, String position, int feeUnit) {
        return queryBoolean("is_show_video", AD_SOURCE_VIDEO_FREE, position, feeUnit);
    }

    public static boolean canShowVideo(String source, String position, int feeUnit) {
        return queryBoolean("is_show_video", source, position, feeUnit);
    }

    public static boolean canShowRewardVideo(String source, String position, int feeUnit) {
        return queryBoolean("is_show_video", source, position, feeUnit);
    }

    public static boolean isVideoRewardEnabled(String source, String position, int feeUnit) {
        return queryBoolean("is_show_video", source, position, feeUnit);
    }

    public static boolean isRewardVideoShowing(String source, String position, String entrance, int feeUnit, Callback callback) {
        Bundle params = new Bundle();
        params.putString(KEY_COMMAND, "is_video_showing");
        params.putString("reward_video_position", source);
        params.putString("param_video_tactic_pos", position);
        params.putString("param_source", entrance);
        params.putInt("param_fee_unit", feeUnit);
        // Unlike the other queries, this passes a callback to the module; without a module the
        // callback is never invoked and the method returns false.
        Bundle reply = transact(params, callback);
        return reply != null && reply.getBoolean("result", false);
    }

    public static Bundle getAdConfig(String source, String position, int feeUnit) {
        // This method and the next two send get_video_data and return the reply, or null without a
        // module.
        return query("get_video_data", source, position, feeUnit);
    }

    public static Bundle getVideoParams(Context context, String position, int feeUnit) {
        return query("get_video_data", AD_SOURCE_VIDEO_FREE, position, feeUnit);
    }

    public static Bundle getVideoData(String source, String position, int feeUnit) {
        return query("get_video_data", source, position, feeUnit);
    }

    public static String getAdSource() {
        return AD_SOURCE_VIDEO_FREE;
    }

    public static Activity getCurrentActivity() {
        return APP.getCurrActivity();
    }

    public static Context getCurrentContext() {
        Activity activity = APP.getCurrActivity();
        // Falls back to the application context when APP reports no current activity; that Context
        // can't host a dialog.
        return activity != null ? activity : APP.getAppContext();
    }

    // ---------------------------------------------------------------- 策略（来自广告模块，没有时为null）

    public static Bundle getAdConfigBundle() {
        // Asks for get_listen_unlock_config, which VideoAdManager.getListenUnlockConfig reads
        // through this method.
        return getStrategy("get_listen_unlock_config");
    }

    public static Bundle getTtsVideoConfig() {
        // This method and the next two send the same get_tts_video_config command; each call is a
        // new request and nothing is stored.
        return getStrategy("get_tts_video_config");
    }

    public static Bundle getTtsConfigBundle() {
        return getStrategy("get_tts_video_config");
    }

    public static Bundle getTtsStrategy() {
        return getStrategy("get_tts_video_config");
    }

    public static Bundle getLockConfig() {
        return getStrategy("get_chapter_lock_config");
    }

    public static Bundle getUnlockStrategy() {
        return getStrategy("get_chapter_unlock_strategy");
    }

    public static Bundle getReservoirStrategy() {
        // Three names share one command: get_reservoir_strategy.
        return getStrategy("get_reservoir_strategy");
    }

    public static Bundle getReservoirConfig() {
        return getStrategy("get_reservoir_strategy");
    }

    public static Bundle getHintBundle() {
        return getStrategy("get_reservoir_strategy");
    }

    /**
     * The key goes under param_ecpm_key; clearEcpmInfo with the same key sends clear_ecpm_info for
     * it.
     */
    public static Bundle getEcpmInfo(String key) {
        Bundle params = new Bundle();
        params.putString(KEY_COMMAND, "get_ecpm_info");
        params.putString("param_ecpm_key", key);
        return transact(params, null);
    }

    public static void clearEcpmInfo(String key) {
        Bundle params = new Bundle();
        params.putString(KEY_COMMAND, "clear_ecpm_info");
        params.putString("param_ecpm_key", key);
        transact(params, null);
    }

    // ---------------------------------------------------------------- 回调判断

    /**
     * 奖励回调：带有 reward_video_result
     */
    public static boolean isRewardCallback(Bundle bundle) {
        // Null-safe; a reward callback with a false result still passes, so read KEY_REWARD_RESULT
        // afterwards. Example: the fallback reward Bundle passes and the fallback dismiss Bundle
        // fails.
        return bundle != null && bundle.containsKey(KEY_REWARD_RESULT)
                && CALLBACK_REWARD.equals(bundle.getString(KEY_CALLBACK_TYPE));
    }

    public static boolean isRewardResult(Bundle bundle) {
        // This method and the next six are plain aliases of isRewardCallback, isRewardResultValid
        // and isValidReply included; none of them reads the value.
        return isRewardCallback(bundle);
    }

    public static boolean isRewardBundle(Bundle bundle) {
        return isRewardCallback(bundle);
    }

    public static boolean isRewardReply(Bundle bundle) {
        return isRewardCallback(bundle);
    }

    public static boolean isRewardVideoCallback(Bundle bundle) {
        return isRewardCallback(bundle);
    }

    public static boolean isVideoRewardReply(Bundle bundle) {
        return isRewardCallback(bundle);
    }

    public static boolean isRewardResultValid(Bundle bundle) {
        return isRewardCallback(bundle);
    }

    public static boolean isValidReply(Bundle bundle) {
        return isRewardCallback(bundle);
    }

    /**
     * 指定类型的回调，如 param_video_callback_dismiss
     */
    public static boolean isCallbackType(Bundle bundle, String type) {
        // Does an exact string match on the callback type; a null bundle, a null type or a missing
        // type key gives false.
        return bundle != null && type != null && type.equals(bundle.getString(KEY_CALLBACK_TYPE));
    }

    public static boolean isCallback(Bundle bundle, String type) {
        return isCallbackType(bundle, type);
    }

    public static boolean isCallbackEvent(Bundle bundle, String type) {
        return isCallbackType(bundle, type);
    }

    public static boolean isCommand(Bundle bundle, String type) {
        return isCallbackType(bundle, type);
    }

    public static boolean isDismissCallback(Bundle bundle, String type) {
        // The type is not fixed to dismiss here; pass CALLBACK_DISMISS to test for a close.
        return isCallbackType(bundle, type);
    }

    public static boolean hasCallbackFlag(Bundle bundle, String type) {
        return isCallbackType(bundle, type);
    }

    // ---------------------------------------------------------------- 弹窗出现时通知广告模块暂停/关闭弹窗内广告

    public static void beforeDialogShow() {
        // Each method from here to the end sends one bare command through sendCommand: no extra
        // keys, no callback and the reply dropped, and nothing at all happens without a module.
        sendCommand("before_dialog_show");
    }

    public static void cancelMidDrawAd() {
        sendCommand("cancel_mid_draw_ad");
    }

    public static void cancelMidInsertAd() {
        sendCommand("cancel_mid_insert_ad");
    }

    public static void clearAd() {
        sendCommand("clear_ad");
    }

    public static void clearCloseBookTypeStatus() {
        sendCommand("clear_close_book_type_status");
    }

    public static void clearMidDrawAd() {
        sendCommand("clear_mid_draw_ad");
    }

    public static void clearVideoAd() {
        sendCommand("clear_video_ad");
    }

    public static void closeMidAd() {
        sendCommand("close_mid_ad");
    }

    public static void closeMidDrawAd() {
        sendCommand("close_mid_draw_ad");
    }

    public static void closeMidInsertAd() {
        sendCommand("close_mid_insert_ad");
    }

    public static void closeVideoAd() {
        sendCommand("close_video_ad");
    }

    public static void dismissInsertAd() {
        sendCommand("dismiss_insert_ad");
    }

    public static void getVideoVolume() {
        // sendCommand drops the reply, so no volume value comes back to the caller.
        sendCommand("get_video_volume");
    }

    public static void hideAd() {
        sendCommand("hide_ad");
    }

    public static void hideAdView() {
        sendCommand("hide_ad_view");
    }

    public static void hideMidDrawAd() {
        sendCommand("hide_mid_draw_ad");
    }

    public static void hideVideoAd() {
        sendCommand("hide_video_ad");
    }

    public static void hideVideoAdNow() {
        sendCommand("hide_video_ad_now");
    }

    public static void muteOnDialogShow() {
        sendCommand("mute_on_dialog_show");
    }

    public static void notifyDialogShow() {
        sendCommand("notify_dialog_show");
    }

    public static void onDialogShow() {
        sendCommand("on_dialog_show");
    }

    public static void onDialogShowInReader() {
        sendCommand("on_dialog_show_in_reader");
    }

    public static void onDialogShown() {
        sendCommand("on_dialog_shown");
    }

    public static void pauseAd() {
        sendCommand("pause_ad");
    }

    public static void pauseAdVideo() {
        sendCommand("pause_ad_video");
    }

    public static void pauseMidAd() {
        // VideoAdController.pauseMidAd ends here.
        sendCommand("pause_mid_ad");
    }

    public static void pauseMidDrawAd() {
        sendCommand("pause_mid_draw_ad");
    }

    public static void pauseOnDialogShow() {
        sendCommand("pause_on_dialog_show");
    }

    public static void pausePlayback() {
        sendCommand("pause_playback");
    }

    public static void pauseVideoAd() {
        sendCommand("pause_video_ad");
    }

    public static void preloadMidDrawAd() {
        sendCommand("preload_mid_draw_ad");
    }

    public static void preloadVideo() {
        sendCommand("preload_video");
    }

    public static void prepareAd() {
        sendCommand("prepare_ad");
    }

    public static void prepareDialogShow() {
        sendCommand("prepare_dialog_show");
    }

    public static void prepareForDialogShow() {
        sendCommand("prepare_for_dialog_show");
    }

    public static void prepareVideoAd() {
        sendCommand("prepare_video_ad");
    }

    public static void refresh() {
        sendCommand("refresh");
    }

    public static void releaseAd() {
        sendCommand("release_ad");
    }

    public static void releaseAdVideo() {
        sendCommand("release_ad_video");
    }

    public static void releaseInsertAd() {
        sendCommand("release_insert_ad");
    }

    public static void releaseMidDrawAd() {
        sendCommand("release_mid_draw_ad");
    }

    public static void releasePlayback() {
        sendCommand("release_playback");
    }

    public static void releaseState() {
        sendCommand("release_state");
    }

    public static void releaseVideoAd() {
        sendCommand("release_video_ad");
    }

    public static void removeMidDrawAd() {
        sendCommand("remove_mid_draw_ad");
    }

    public static void resetCountDown() {
        sendCommand("reset_count_down");
    }

    public static void resetMidDrawAd() {
        sendCommand("reset_mid_draw_ad");
    }

    public static void resetMidInsertAd() {
        sendCommand("reset_mid_insert_ad");
    }

    public static void resetPlayState() {
        sendCommand("reset_play_state");
    }

    public static void resetState() {
        sendCommand("reset_state");
    }

    public static void resetVideoState() {
        sendCommand("reset_video_state");
    }

    public static void setVideoVolume() {
        sendCommand("set_video_volume");
    }

    public static void stopAdVideo() {
        sendCommand("stop_ad_video");
    }

    public static void stopMidDrawAd() {
        // VideoAdController.stopMidAd ends here, sending stop_mid_draw_ad.
        sendCommand("stop_mid_draw_ad");
    }

    public static void stopMidDrawAdVideo() {
        sendCommand("stop_mid_draw_ad_video");
    }

    public static void stopMidDrawVideo() {
        sendCommand("stop_mid_draw_video");
    }

    public static void stopShowTime() {
        sendCommand("stop_show_time");
    }

    public static void stopVideoAd() {
        sendCommand("stop_video_ad");
    }
}
