// Stand-in for the Octopus (ShengYing) ad SDK entry: init keeps the app id and fails; no ad is ever filled.
package com.octopus.ad;

import android.content.Context;

public class Octopus {
    private static String sAppId;

    public static void init(Context context, String appId, OctopusInitCallback callback) {
        sAppId = appId;
        if (callback != null) {
            callback.onFailed(-1, "ad sdk not available");
        }
    }
}
