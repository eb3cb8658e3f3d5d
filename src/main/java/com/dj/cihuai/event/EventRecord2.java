/*
 * Holds one performance sample and turns it into a performance_monitor upload record. Every field,
 * including the creation time, is fixed when the sample is built.
 */
package com.dj.cihuai.event;

import org.json.JSONObject;

/**
 * A performance sample (battery, temperature, ...): the service, its scene and type, whether it
 * was taken in the background, and its metric, extra and filter values.
 */
public class EventRecord2 {

    public final String service;
    public final String scene;
    public final String type;
    public final boolean background;
    public final JSONObject metric;
    public final JSONObject extra;
    public final JSONObject filters;
    /**
     * Taken at construction, so the timestamp is when the sample was made, not when it is
     * uploaded.
     */
    public final long time = System.currentTimeMillis();

    public EventRecord2(String service, String scene, String type, boolean background,
                        JSONObject metric, JSONObject extra, JSONObject filters) {
        this.service = service;
        this.scene = scene;
        this.type = type;
        this.background = background;
        this.metric = metric;
        this.extra = extra;
        this.filters = filters;
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("log_type", "performance_monitor");
            // Every key is put with no null checks. With org.json, putting a null value removes
            // the mapping, so a null scene, type, metric, extra or filters leaves that key absent.
            json.put("service", service);
            json.put("scene", scene);
            json.put("type", type);
            json.put("is_background", background);
            json.put("metric", metric);
            json.put("extra", extra);
            json.put("filters", filters);
            json.put("timestamp", time);
            return json;
        } catch (Exception e) {
            // Callers get null rather than an exception if building the JSON throws.
            return null;
        }
    }
}
