// Stand-in for the Meishu ad SDK entry: init only keeps the config; no ad is ever filled.
package com.meishu.sdk.core;

import android.content.Context;

public class AdSdk {
    private static MSAdConfig sConfig;

    public static void init(Context context, MSAdConfig config) {
        sConfig = config;
    }

    public static MSAdConfig adConfig() {
        return sConfig;
    }
}
