// Stand-in for the AnyThink (TopOn) SDK entry: records init/start; no ad is ever filled.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    private static String sAppId;
    private static boolean sStarted;

    public static String getSDKVersionName() {
        return "stub";
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void deniedUploadDeviceInfo(String... keys) {
    }

    public static void init(Context context, String appId, String appKey) {
        sAppId = appId;
    }

    public static void start() {
        sStarted = sAppId != null;
    }
}
