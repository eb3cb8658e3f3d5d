/*
 * Keeps one CpuTracker per kind key in a static map; it is created on first request and returned
 * to every later caller with an equal key.
 */
package com.dj.cihuai.capacity;

import com.dj.cihuai.tracker.CpuTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * One resource tracker per kind, shared by the monitors.
 */
public class CapacityUtil {

    private static final Map<Object, CpuTracker> sTrackers = new HashMap<>();

    public static synchronized CpuTracker getTracker(Object kind) {
        CpuTracker tracker = sTrackers.get(kind);
        if (tracker == null) {
            tracker = new CpuTracker();
            sTrackers.put(kind, tracker);
        }
        return tracker;
    }
}
