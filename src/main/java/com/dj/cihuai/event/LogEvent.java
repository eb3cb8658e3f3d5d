package com.dj.cihuai.event;

import org.json.JSONObject;

/**
 * A named log entry; immediate asks for it to be sent without waiting for the next batch.
 */
public class LogEvent {

    public final String eventName;
    public final JSONObject data;
    public final boolean immediate;

    public LogEvent(String eventName, JSONObject data, boolean immediate) {
        this.eventName = eventName;
        this.data = data;
        this.immediate = immediate;
    }

    @Override
    public String toString() {
        return "LogEvent{" + eventName + ", immediate=" + immediate + ", " + data + "}";
    }
}
