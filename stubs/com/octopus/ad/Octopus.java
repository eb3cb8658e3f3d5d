// Stand-in for the Octopus (ShengYing) ad SDK entry: init only keeps the app id; no ad is ever filled.
package com.octopus.ad;

import android.content.Context;

public class Octopus {
    private static String sAppId;

    /** The callback type is the app's own ShengYingInitCallback; this stand-in never calls it. */
    public static void init(Context context, String appId, Object callback) {
        sAppId = appId;
    }
}
