// Stand-in for the Meishu ad SDK's init config (the SDK is not shipped).
package com.meishu.sdk.core;

public class MSAdConfig {
    public String appId;
    public boolean enableDebug;
    public int downloadConfirm;

    public static class Builder {
        private final MSAdConfig config = new MSAdConfig();

        public Builder appId(String v) { config.appId = v; return this; }
        public Builder enableDebug(boolean v) { config.enableDebug = v; return this; }
        public Builder downloadConfirm(int v) { config.downloadConfirm = v; return this; }
        public MSAdConfig build() { return config; }
    }
}
