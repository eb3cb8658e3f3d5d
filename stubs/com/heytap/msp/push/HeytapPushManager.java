// Stand-in for the OPPO push SDK: push is not supported on this device, so registration is never reached.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    private static ICallBackResultService sCallback;
    private static boolean sPaused;

    public static void init(Context context, boolean needLog) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    /** Only reached on supported devices; here it answers a failed registration. */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sCallback = callback;
        if (callback != null) {
            callback.onRegister(-1, null, context == null ? null : context.getPackageName(), null);
        }
    }

    public static void requestNotificationPermission() {
    }

    public static void getPushStatus() {
        ICallBackResultService callback = sCallback;
        if (callback != null) {
            callback.onGetPushStatus(0, sPaused ? 1 : 0);
        }
    }

    public static void pausePush() {
        sPaused = true;
    }

    public static void resumePush() {
        sPaused = false;
    }
}
