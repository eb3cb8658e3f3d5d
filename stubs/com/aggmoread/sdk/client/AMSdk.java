// Stand-in for the GLXH (aggmoread) ad SDK entry: init only keeps the config; no ad is ever filled.
package com.aggmoread.sdk.client;

import android.content.Context;

public class AMSdk {
    private static AMAdConfig sConfig;

    public static void init(Context context, AMAdConfig config) {
        sConfig = config;
    }
}
