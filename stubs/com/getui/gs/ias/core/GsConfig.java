// Stand-in for the Getui user-profile SDK's config; it only keeps the values set on it.
package com.getui.gs.ias.core;

import android.content.Context;

public class GsConfig {
    private static boolean sDebugEnable;
    private static boolean sMacEnable;
    private static String sInstallChannel;

    public static void setDebugEnable(boolean enable) {
        sDebugEnable = enable;
    }

    public static void setMacEnable(Context context, boolean enable) {
        sMacEnable = enable;
    }

    public static void setInstallChannel(String channel) {
        sInstallChannel = channel;
    }

    public static String getInstallChannel() {
        return sInstallChannel;
    }
}
