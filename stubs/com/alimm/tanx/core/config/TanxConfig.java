// Stand-in for the Tanx ad SDK's init config (the SDK is not shipped).
package com.alimm.tanx.core.config;

public class TanxConfig {
    public String appName;
    public String appId;
    public String appKey;
    public String oaid;
    public boolean oaidSwitch;
    public boolean idAllSwitch;
    public boolean netDebug;
    public boolean debug;

    public static class Builder {
        private final TanxConfig config = new TanxConfig();

        public Builder appName(String v) { config.appName = v; return this; }
        public Builder appId(String v) { config.appId = v; return this; }
        public Builder appKey(String v) { config.appKey = v; return this; }
        public Builder oaid(String v) { config.oaid = v; return this; }
        public Builder oaidSwitch(boolean v) { config.oaidSwitch = v; return this; }
        public Builder idAllSwitch(boolean v) { config.idAllSwitch = v; return this; }
        public Builder netDebug(boolean v) { config.netDebug = v; return this; }
        public Builder debug(boolean v) { config.debug = v; return this; }
        public TanxConfig build() { return config; }
    }
}
