// Stand-in for the Ocean Engine conversion SDK: init only keeps the config; nothing is reported outside.
package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {
    private static BDConvertConfig sConfig;

    public static void init(Context context, BDConvertConfig config) {
        sConfig = config;
    }

    /** The launch (activation) event: nothing leaves the app. */
    public static void sendLaunchEvent(Context context) {
    }
}
