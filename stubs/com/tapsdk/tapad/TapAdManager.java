// Stand-in for the TapTap ad SDK manager (the SDK is not shipped; no ad is ever filled).
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdManager {
    private static final TapAdManager sInstance = new TapAdManager();

    /** Set when the app hands the SDK its context; null until then. */
    public Context appContext;

    public static TapAdManager get() {
        return sInstance;
    }
}
