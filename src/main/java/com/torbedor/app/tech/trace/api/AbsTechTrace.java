package com.torbedor.app.tech.trace.api;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * A technical trace: one record of how a step of the app went (scene, key, value, message and two
 * numbers). report() logs it and hands it to the analytics as a "tech_trace" event.
 */
public abstract class AbsTechTrace {

    public static final String EVENT_NAME = "tech_trace";
    private static final String TAG = "TechTrace";

    /**
     * @return the kind of trace ("common", "error", ...)
     */
    protected abstract String getTraceType();

    /**
     * Fills the properties of the event.
     */
    protected abstract void fillProperties(JSONObject json) throws Exception;

    /**
     * @param immediately true to flush the analytics queue right away
     */
    public void report(boolean immediately) {
        try {
            JSONObject json = new JSONObject();
            json.put("trace_type", getTraceType());
            fillProperties(json);
            json.put("immediately", immediately);
            LOG.D(TAG, json.toString());
            SensorsDataHelper.trackEvent2(EVENT_NAME, json);
        } catch (Throwable e) {
            LOG.E(TAG, "report failed: " + e);
        }
    }
}
