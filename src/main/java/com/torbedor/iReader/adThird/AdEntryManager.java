/*
 * Command methods put transact_command into an optional Bundle and pass it to the ad module with
 * no callback; they do nothing when ProxyFactory returns null. Report methods build JSONObject
 * properties and send them through track to SensorsDataHelper.trackEvent2, printing and dropping
 * the event if anything throws. Listening time lives in public static listen* fields that every
 * caller shares. recordReadTime closes the open segment and starts the next one at the same
 * instant.
 */
package com.torbedor.iReader.adThird;

import android.os.Bundle;

import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

import org.json.JSONObject;

/**
 * 宿主侧的广告入口：启动、注册等时机通知广告模块（没有广告模块时不做事），
 * 以及广告相关的埋点和听书时长记录。
 */
public class AdEntryManager {

    /** 当前一段听书的开始时间，0 表示没有在听 */
    public static long listenStartTime;
    /**
     * These start empty, not null. They are plain statics with no locking or volatile, so writes
     * from different threads are not coordinated.
     */
    public static String listenBookId = "";
    public static String listenBookName = "";
    public static int listenChapterId;
    public static boolean listenPaused;

    private AdEntryManager() {
    }

    /**
     * A caller's Bundle gets the command key added in place; null is replaced by a new Bundle. The
     * module's reply is ignored.
     */
    private static void sendCommand(String command, Bundle params) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy == null) {
            return;
        }
        Bundle bundle = params == null ? new Bundle() : params;
        bundle.putString("transact_command", command);
        proxy.transact(bundle, null);
    }

    // ---------------------------------------------------------------- 通知广告模块

    public static void prefetchAd() {
        sendCommand("prefetch_ad", null);
    }

    public static void initForNewUser() {
        sendCommand("init_for_new_user", null);
    }

    public static void loadAds() {
        sendCommand("load_ads", null);
    }

    public static void refreshAdState(int reason) {
        Bundle params = new Bundle();
        params.putInt("reason", reason);
        sendCommand("refresh_ad_state", params);
    }

    public static void startAdTask(int delaySeconds) {
        Bundle params = new Bundle();
        params.putInt("delay_seconds", delaySeconds);
        sendCommand("start_ad_task", params);
    }

    // ---------------------------------------------------------------- 埋点

    public static void track(String eventName, JSONObject properties) {
        // Null properties become an empty object so the event still goes out.
        SensorsDataHelper.trackEvent2(eventName, properties == null ? new JSONObject() : properties);
    }

    /**
     * @param launchType cold、hot
     * @param source     push、link、other
     */
    public static void reportColdStart(String launchType, String source) {
        // JSONObject.put throws a checked JSONException; the catch also covers track, so a failing
        // report never reaches the caller.
        try {
            JSONObject properties = new JSONObject();
            properties.put("launch_type", launchType);
            properties.put("launch_source", source);
            track("app_launch", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 免广告时长弹窗曝光
     */
    public static void reportShow(boolean showVipEntrance) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("window_name", "exempt_ad_time");
            properties.put("vip_entrance", showVipEntrance);
            track("pop_window", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 免广告时长弹窗点击
     */
    public static void reportClick(String content) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("window_name", "exempt_ad_time");
            properties.put("content", content);
            track("click_window", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- 听书时长

    /**
     * 结算从 listenStartTime 到 now 的一段听书时长并上报，下一段从 now 开始
     */
    public static void recordReadTime(long now, String type, String bookId, String bookName, int chapterId) {
        // Reports only when a segment is open and time has moved forward. Example: start 10000 and
        // now 70000 reports 60000 ms, which is sent as 60 seconds.
        if (listenStartTime > 0 && now > listenStartTime) {
            reportDuration(type, bookId, bookName, chapterId, now - listenStartTime);
        }
        // This runs even when nothing was reported, so the first call, or a call with an earlier
        // now, just opens a new segment at now.
        listenStartTime = now;
    }

    /**
     * 上报一段阅读/听书时长
     */
    static void reportDuration(String type, String bookId, String bookName, int chapterId, long durationMillis) {
        // Zero or negative lengths are dropped.
        if (durationMillis <= 0) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("read_type", type);
            properties.put("book_id", bookId);
            properties.put("book_name", bookName);
            properties.put("chapter_id", chapterId);
            // Converts to whole seconds by integer division: 1999 ms sends 1, and 999 ms passes
            // the check above but sends 0.
            properties.put("duration", durationMillis / 1000);
            track("read_duration", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
