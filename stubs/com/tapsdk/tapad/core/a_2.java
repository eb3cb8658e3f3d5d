// Stand-in for an internal TapTap ad SDK helper that the ad adapters call (the SDK is not shipped): it records the app id.
package com.tapsdk.tapad.core;

import android.content.Context;

public class a_2 {
    private static final a_2 sInstance = new a_2();
    private String applicationId;

    public static a_2 b() {
        return sInstance;
    }

    public void a(Context context, String applicationId) {
        this.applicationId = applicationId;
    }

    /** Clears what a(Context, String) kept. */
    public void a() {
        applicationId = null;
    }

    /** Price factor applied to bids: none here. */
    public double c() {
        return 1.0;
    }
}
