/*
 * Builds an "error" trace from four values fixed at construction. report() in AbsTechTrace writes
 * them into the event after trace_type.
 */
package com.torbedor.commonbusiness.techtrace;

import com.torbedor.app.tech.trace.api.AbsTechTrace;

import org.json.JSONObject;

/**
 * A trace of a failed step: scene, key, message and error code.
 */
public class CustomErrorTechTrace extends AbsTechTrace {

    private final String scene;
    private final String key;
    private final String msg;
    private final int code;

    public CustomErrorTechTrace(String scene, String key, String msg, int code) {
        this.scene = scene;
        this.key = key;
        this.msg = msg;
        this.code = code;
    }

    @Override
    protected String getTraceType() {
        return "error";
    }

    @Override
    protected void fillProperties(JSONObject json) throws Exception {
        json.put("scene", scene);
        json.put("key", key);
        json.put("msg", msg);
        // code is an int, so it is written even when 0. A null scene, key or msg is dropped from
        // the event, since put with null removes the key.
        json.put("code", code);
    }
}
