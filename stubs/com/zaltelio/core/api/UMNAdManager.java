// Stand-in for the UBIX mediation SDK's manager: init keeps the config, start always fails; no ad is ever filled.
package com.zaltelio.core.api;

import android.content.Context;

public class UMNAdManager {
    private static final UMNAdManager sInstance = new UMNAdManager();
    private static String sLocalStrategyAssetPath;
    private UMNAdConfig config;

    public static UMNAdManager getInstance() {
        return sInstance;
    }

    public static void setLocalStrategyAssetPath(String path) {
        sLocalStrategyAssetPath = path;
    }

    public void init(Context context, UMNAdConfig config) {
        this.config = config;
    }

    public void start(UMNInitCallBack callBack) {
        if (callBack != null) {
            callBack.onFail(-1, "ad sdk not available");
        }
    }
}
