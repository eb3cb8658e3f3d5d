/*
 * Holds one custom monitoring event and turns it into a service_monitor upload record. The
 * constructor fixes every field plus the creation time, and toJson maps them to their upload keys.
 */
package com.dj.cihuai.event;

import org.json.JSONObject;

/**
 * One custom monitoring event: name, status, optional category, and its dimension, metric and
 * extra data.
 */
public class EventRecord {

    public final String eventName;
    public final int status;
    public final String category;
    public final JSONObject params;
    public final JSONObject extraParams;
    public final JSONObject eventData;
    /**
     * Set when the record is built, not when it is sent, so a queued record keeps its original
     * timestamp.
     */
    public final long time = System.currentTimeMillis();

    public EventRecord(String eventName, int status, String category, JSONObject params,
                       JSONObject extraParams, JSONObject eventData) {
        this.eventName = eventName;
        this.status = status;
        this.category = category;
        this.params = params;
        this.extraParams = extraParams;
        this.eventData = eventData;
    }

    /** The record as sent; null if it can't be built. */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("log_type", "service_monitor");
            json.put("service", eventName);
            json.put("status", status);
            // Optional parts that are null are left out of the JSON, so the record has no key for
            // them.
            if (category != null) {
                json.put("category", category);
            }
            // The upload keys differ from the field names: params goes under metric and
            // extraParams under extra.
            if (params != null) {
                json.put("metric", params);
            }
            if (extraParams != null) {
                json.put("extra", extraParams);
            }
            if (eventData != null) {
                json.put("data", eventData);
            }
            json.put("timestamp", time);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // Only the name is printed, so logs don't carry the JSON payloads.
        return "EventRecord{" + eventName + "}";
    }
}
