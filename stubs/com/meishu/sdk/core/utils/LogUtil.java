// Stand-in for the Meishu ad SDK's logger, the target of the app's MsProxy hook (the SDK is not shipped).
package com.meishu.sdk.core.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
    }
}
