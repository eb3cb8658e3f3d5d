// Stand-in for the APM crash SDK's monitor: custom errors and tags are kept in memory, nothing is sent.
package com.apm.insight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorCrash {
    private final Map<String, String> tags = new HashMap<>();
    private final List<String> customErrors = new ArrayList<>();

    public synchronized MonitorCrash addTags(String key, String value) {
        tags.put(key, value);
        return this;
    }

    public synchronized void reportCustomErr(String type, String msg, Throwable throwable, Map<String, String> customTags) {
        customErrors.add(type + ": " + msg);
    }

    public synchronized List<String> getCustomErrors() {
        return new ArrayList<>(customErrors);
    }

    public synchronized Map<String, String> getTags() {
        return new HashMap<>(tags);
    }
}
