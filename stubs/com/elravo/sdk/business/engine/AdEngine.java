// Stand-in for the ad engine of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.business.engine;

import android.content.Context;

public class AdEngine {
    public static Context getApplicationContext() {
        return SdkEngine.getApplicationContext();
    }
}
