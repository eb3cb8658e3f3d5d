// Stand-in for the Umeng common SDK config: init is recorded, nothing is sent and there is no Umeng id.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean sLogEnabled;
    private static boolean sPreInited;
    private static boolean sInited;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        sPreInited = true;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sInited = true;
    }

    public static boolean isInit() {
        return sInited;
    }

    public static String getUmengZID(Context context) {
        return "";
    }
}
