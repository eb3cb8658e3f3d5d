// Stand-in for the Galtedor (FL) ad SDK entry: init only keeps the config; no ad is ever filled.
package com.galtedor.adsdk;

import android.app.Application;

public class GaltedorSDK {
    private static final GaltedorSDK sInstance = new GaltedorSDK();
    private GaltedorAdConfig config;

    public static GaltedorSDK getInstance() {
        return sInstance;
    }

    public static String getVersion() {
        return "stub";
    }

    public void init(Application application, GaltedorAdConfig config) {
        this.config = config;
    }
}
