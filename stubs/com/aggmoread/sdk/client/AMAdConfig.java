// Stand-in for the GLXH (aggmoread) ad SDK's init config (the SDK is not shipped).
package com.aggmoread.sdk.client;

public class AMAdConfig {
    public String appName;
    public int agreeShake;
    public int agreePrivacyRecommend;
    public AMCustomController customController;

    public static class Builder {
        private final AMAdConfig config = new AMAdConfig();

        public Builder setAppName(String name) { config.appName = name; return this; }
        public Builder setAgreeShake(int agree) { config.agreeShake = agree; return this; }
        public Builder setAgreePrivacyRecommend(int agree) { config.agreePrivacyRecommend = agree; return this; }
        public Builder setCustomController(AMCustomController controller) { config.customController = controller; return this; }
        public AMAdConfig build() { return config; }
    }
}
