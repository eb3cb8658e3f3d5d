package com.torbedor.iReader.adThird;

import org.json.JSONObject;

/**
 * Sends an ad-level event through the SensorsData tracker (SensorsDataHelper.trackEvent2, which
 * fills the page fields).
 */
public class SensorsReporter {

    public static void eventSensors(String eventName, JSONObject properties) {
        SensorsDataHelper.trackEvent2(eventName, properties);
    }
}
