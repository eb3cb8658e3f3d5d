package com.dj.cihuai.dispatch;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayDeque;

/**
 * Collects the monitoring events (data, log and event records) the report tasks hand over. The
 * newest events are kept in a bounded queue until they are taken for upload.
 */
public class EventDispatcher {

    private static final String TAG = "EventDispatcher";
    private static final int MAX_PENDING = 500;

    private static final EventDispatcher sInstance = new EventDispatcher();

    private final ArrayDeque<Object> pending = new ArrayDeque<>();

    public static EventDispatcher getInstance() {
        return sInstance;
    }

    public synchronized void dispatch(Object event) {
        if (event == null) {
            return;
        }
        if (pending.size() >= MAX_PENDING) {
            pending.pollFirst();
        }
        pending.addLast(event);
        LOG.D(TAG, "dispatch " + event);
    }

    /** Takes all pending events, oldest first. */
    public synchronized java.util.List<Object> drain() {
        java.util.List<Object> events = new java.util.ArrayList<>(pending);
        pending.clear();
        return events;
    }
}
