// Stand-in for the Honor ads conversion (attribution) toolkit: init is recorded, nothing is sent.
package com.hihonor.adsdk.adsconversiontools;

import android.content.Context;

public class HnAdsToolKit {
    private static final HnAdsToolKit INSTANCE = new HnAdsToolKit();

    private boolean initialized;

    public static HnAdsToolKit get() {
        return INSTANCE;
    }

    public void init(Context context) {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
