// Stand-in for the Noah (Elravo) ad SDK entry: init only keeps the configs and the context; no ad is ever filled.
package com.elravo.api;

import android.content.Context;

import com.elravo.sdk.business.engine.SdkEngine;

public class NoahSdk {
    private static NoahSdkConfig sConfig;
    private static GlobalConfig sGlobalConfig;

    public static void init(Context context, NoahSdkConfig config, GlobalConfig globalConfig) {
        sConfig = config;
        sGlobalConfig = globalConfig;
        SdkEngine.init(context, globalConfig);
    }
}
