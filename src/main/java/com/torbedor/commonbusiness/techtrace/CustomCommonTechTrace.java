/*
 * Builds a "common" trace whose six values are fixed at construction. AbsTechTrace.report() first
 * writes trace_type, then calls fillProperties to copy these values into the event, then adds the
 * immediately flag.
 */
package com.torbedor.commonbusiness.techtrace;

import com.torbedor.app.tech.trace.api.AbsTechTrace;

import org.json.JSONObject;

/**
 * A trace of a normal step: scene, key, value, message, and two numbers (a position, a count...).
 */
public class CustomCommonTechTrace extends AbsTechTrace {

    private final String scene;
    private final String key;
    private final String value;
    private final String msg;
    private final long num1;
    private final long num2;

    public CustomCommonTechTrace(String scene, String key, String value, String msg) {
        // The four-argument form reports num1 and num2 as 0.
        this(scene, key, value, msg, 0, 0);
    }

    public CustomCommonTechTrace(String scene, String key, String value, String msg, long num1, long num2) {
        this.scene = scene;
        this.key = key;
        this.value = value;
        this.msg = msg;
        this.num1 = num1;
        this.num2 = num2;
    }

    @Override
    protected String getTraceType() {
        return "common";
    }

    @Override
    protected void fillProperties(JSONObject json) throws Exception {
        // JSONObject.put with a null value removes the key, so a null scene, key, value or msg is
        // left out of the event rather than sent as null.
        json.put("scene", scene);
        json.put("key", key);
        json.put("value", value);
        json.put("msg", msg);
        json.put("num1", num1);
        json.put("num2", num2);
    }
}
