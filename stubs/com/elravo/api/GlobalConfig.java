// Stand-in for the Noah (Elravo) ad SDK's global config (the SDK is not shipped).
package com.elravo.api;

public class GlobalConfig {
    public static class Builder {
        public GlobalConfig build() {
            return new GlobalConfig();
        }
    }
}
