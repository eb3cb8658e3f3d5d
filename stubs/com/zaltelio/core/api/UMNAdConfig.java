// Stand-in for the UBIX mediation SDK's init config (the SDK is not shipped).
package com.zaltelio.core.api;

public class UMNAdConfig {
    private final String appId;
    private final Object userInfo;
    private final boolean debug;
    private final UMNPrivacyConfig privacyConfig;

    private UMNAdConfig(Builder builder) {
        appId = builder.appId;
        userInfo = builder.userInfo;
        debug = builder.debug;
        privacyConfig = builder.privacyConfig;
    }

    public String getAppId() { return appId; }

    public static class Builder {
        private String appId;
        private Object userInfo;
        private boolean debug;
        private UMNPrivacyConfig privacyConfig;

        public Builder setAppId(String appId) { this.appId = appId; return this; }
        public Builder setConfigUserInfo(Object userInfo) { this.userInfo = userInfo; return this; }
        public Builder setDebug(boolean debug) { this.debug = debug; return this; }
        public Builder setPrivacyConfig(UMNPrivacyConfig privacyConfig) { this.privacyConfig = privacyConfig; return this; }
        public UMNAdConfig build() { return new UMNAdConfig(this); }
    }
}
