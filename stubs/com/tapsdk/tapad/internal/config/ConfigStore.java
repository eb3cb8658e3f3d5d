// Stand-in for the TapTap ad SDK's remote-config store (the SDK is not shipped): no remote config, so defaults apply.
package com.tapsdk.tapad.internal.config;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
    private static final ConfigStore sInstance = new ConfigStore();
    private final Map<String, Object> values = new HashMap<>();

    public static ConfigStore getInstance() {
        return sInstance;
    }

    public synchronized <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }
}
