package com.dj.cihuai.stats;

import com.torbedor.iReader.tools.LOG;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts user actions between two reports. report writes the counts out and starts over; it runs
 * when the app switches mode (e.g. into teenager mode).
 */
public class ActionStats {

    private static final String TAG = "ActionStats";
    private static final Map<String, Integer> sCounts = new LinkedHashMap<>();

    public static synchronized void count(String action) {
        Integer n = sCounts.get(action);
        sCounts.put(action, n == null ? 1 : n + 1);
    }

    public static synchronized void report() {
        if (!sCounts.isEmpty()) {
            LOG.D(TAG, "actions " + sCounts);
        }
        sCounts.clear();
    }
}
