// Stand-in for the SDK preferences (kept in memory) of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.util;

public class PreferenceStore {
    private static final PreferenceStore sInstance = new PreferenceStore();
    private long toastTime;

    public static PreferenceStore getInstance() {
        return sInstance;
    }

    public void saveToastTime() {
        toastTime = System.currentTimeMillis();
    }

    public long getToastTime() {
        return toastTime;
    }
}
