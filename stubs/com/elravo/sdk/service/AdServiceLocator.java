// Stand-in for the service locator; its server config is empty, so every lookup gives the default of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.service;

public class AdServiceLocator {
    private static final AdContext sAdContext = new AdContext();

    public static AdContext getAdContext() {
        return sAdContext;
    }

    public static class AdContext {
        private final SdkConfig sdkConfig = new SdkConfig();

        public SdkConfig getSdkConfig() {
            return sdkConfig;
        }
    }

    /** Server-side switches; none arrive here. */
    public static class SdkConfig {
        public int getInt(String key, int defaultValue) { return defaultValue; }
        public long getLong(String key, long defaultValue) { return defaultValue; }
        public String getString(String key, String defaultValue) { return defaultValue; }
        public int getSlotInt(String slotKey, String key, int defaultValue) { return defaultValue; }
    }
}
