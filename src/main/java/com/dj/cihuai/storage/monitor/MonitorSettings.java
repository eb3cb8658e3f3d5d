package com.dj.cihuai.storage.monitor;

import android.content.SharedPreferences;

/**
 * The monitoring settings kept on the device.
 */
public class MonitorSettings {

    /** Where the settings are stored. */
    public static class Store {
        public SharedPreferences preferences;

        public Store(SharedPreferences preferences) {
            this.preferences = preferences;
        }
    }

    public Store store;

    public MonitorSettings(SharedPreferences preferences) {
        this.store = new Store(preferences);
    }
}
