// Stand-in for the Kuaishou ad SDK's init config (the SDK is not shipped).
package com.kwad.sdk.api;

public class SdkConfig {
    public String appId;
    public String appName;
    public boolean showNotification;
    public boolean debug;
    public KsCustomController customController;
    public KsInitCallback initCallback;
    public KsInitCallback startCallback;

    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        public Builder appId(String v) { config.appId = v; return this; }
        public Builder appName(String v) { config.appName = v; return this; }
        public Builder showNotification(boolean v) { config.showNotification = v; return this; }
        public Builder debug(boolean v) { config.debug = v; return this; }
        public Builder customController(KsCustomController v) { config.customController = v; return this; }
        public Builder setInitCallback(KsInitCallback v) { config.initCallback = v; return this; }
        public Builder setStartCallback(KsInitCallback v) { config.startCallback = v; return this; }
        public SdkConfig build() { return config; }
    }
}
