// Stand-in for the SDK engine (set up by NoahSdk.init) of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.business.engine;

import android.content.Context;

import com.elravo.api.GlobalConfig;

public class SdkEngine {
    private static Context sContext;
    private static GlobalConfig sGlobalConfig;

    public static void init(Context context, GlobalConfig globalConfig) {
        sContext = context == null ? null : context.getApplicationContext();
        sGlobalConfig = globalConfig;
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static GlobalConfig getGlobalConfig() {
        return sGlobalConfig;
    }
}
