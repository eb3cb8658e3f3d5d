// Stand-in for the Pangle mediation config (the SDK is not shipped).
package com.bytedance.sdk.openadsdk.mediation.init;

import org.json.JSONObject;

public class MediationConfig {
    public JSONObject customLocalConfig;

    public static class Builder {
        private final MediationConfig config = new MediationConfig();

        public Builder setCustomLocalConfig(JSONObject v) { config.customLocalConfig = v; return this; }
        public MediationConfig build() { return config; }
    }
}
