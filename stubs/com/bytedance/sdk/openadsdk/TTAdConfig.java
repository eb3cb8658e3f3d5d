// Stand-in for the Pangle (CSJ) SDK's init config (the SDK is not shipped).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public class TTAdConfig {
    public String appId;
    public String appName;
    public boolean debug;
    public boolean useMediation;
    public int titleBarTheme;
    public boolean allowShowNotify;
    public boolean supportMultiProcess;
    public int[] directDownloadNetworkType;
    public TTCustomController customController;
    public MediationConfig mediationConfig;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String v) { config.appId = v; return this; }
        public Builder appName(String v) { config.appName = v; return this; }
        public Builder debug(boolean v) { config.debug = v; return this; }
        public Builder useMediation(boolean v) { config.useMediation = v; return this; }
        public Builder titleBarTheme(int v) { config.titleBarTheme = v; return this; }
        public Builder allowShowNotify(boolean v) { config.allowShowNotify = v; return this; }
        public Builder supportMultiProcess(boolean v) { config.supportMultiProcess = v; return this; }
        public Builder directDownloadNetworkType(int... types) { config.directDownloadNetworkType = types; return this; }
        public Builder customController(TTCustomController v) { config.customController = v; return this; }
        public Builder setMediationConfig(MediationConfig v) { config.mediationConfig = v; return this; }
        public TTAdConfig build() { return config; }
    }
}
