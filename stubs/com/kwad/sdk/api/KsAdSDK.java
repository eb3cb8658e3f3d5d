// Stand-in for the Kuaishou ad SDK entry: init keeps the config, start fails (no ad network); no ad is ever filled.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static SdkConfig sConfig;
    private static final KsLoadManager sLoadManager = new KsLoadManager() {
    };

    public static boolean init(Context context, SdkConfig config) {
        sConfig = config;
        if (config != null && config.initCallback != null) {
            config.initCallback.onSuccess();
        }
        return config != null;
    }

    public static void start() {
        if (sConfig != null && sConfig.startCallback != null) {
            sConfig.startCallback.onFail(-1, "ad sdk not installed");
        }
    }

    public static String getAppId() {
        return sConfig == null ? null : sConfig.appId;
    }

    public static KsLoadManager getLoadManager() {
        return sLoadManager;
    }
}
