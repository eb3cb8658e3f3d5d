// Stand-in for the JY ad SDK entry: it keeps the config, and start() fails since no ad network is present.
package cn.jy.ad.sdk.jyapi;

import android.content.Context;

import cn.jy.ad.sdk.model.JyConfig;

public class AdSdk {
    private static JyConfig sConfig;

    public interface Callback {
        void onSuccess();
        void onFail(int code, String msg);
    }

    public static void init(Context context, JyConfig config) {
        sConfig = config;
    }

    public static void start(Callback callback) {
        if (callback != null) {
            callback.onFail(-1, sConfig == null ? "not initialized" : "ad sdk not installed");
        }
    }
}
