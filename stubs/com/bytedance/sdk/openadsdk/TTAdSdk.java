// Stand-in for the Pangle (CSJ) SDK entry: init keeps the config, start fails (no ad network); no ad is ever filled.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig sConfig;
    private static final TTAdManager sManager = new TTAdManager() {
    };

    public interface Callback {
        void success();
        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static void start(Callback callback) {
        if (callback != null) {
            callback.fail(-1, sConfig == null ? "not initialized" : "ad sdk not installed");
        }
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
