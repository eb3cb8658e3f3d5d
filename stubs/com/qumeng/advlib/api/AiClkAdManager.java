// Stand-in for the Qumeng ad SDK manager: init only keeps the config; no ad is ever filled.
package com.qumeng.advlib.api;

import com.qumeng.advlib.core.QMConfig;

public class AiClkAdManager {
    private static final AiClkAdManager sInstance = new AiClkAdManager();
    private QMConfig config;

    public static AiClkAdManager getInstance() {
        return sInstance;
    }

    public static String getSdkVersion() {
        return "stub";
    }

    public void init(QMConfig config) {
        this.config = config;
    }
}
