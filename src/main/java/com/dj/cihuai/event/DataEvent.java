/*
 * Pairs an event name with a JSON block of monitoring data; both are fixed at construction, and
 * toString shows both for logging.
 */
package com.dj.cihuai.event;

import org.json.JSONObject;

/**
 * A named block of monitoring data.
 */
public class DataEvent {

    public final String eventName;
    public final JSONObject data;

    public DataEvent(String eventName, JSONObject data) {
        this.eventName = eventName;
        this.data = data;
    }

    @Override
    public String toString() {
        return "DataEvent{" + eventName + ", " + data + "}";
    }
}
