/*
 * Forwards an event name and an optional map or JSON payload to SensorsReporter, converting the
 * map first and sending an empty JSONObject for null.
 */
package com.torbedor.iReader.adThird

import org.json.JSONObject

object SensorHelpKtx {
    /**
     * 用于任意层级的广告上报
     */
    fun report(eventName: String, values: Map<String,Any?>? = null) {
        report(eventName, values?.let { values.toJsonObject() })
    }

    /**
     * 用于任意层级的广告上报
     */
    fun report(eventName: String, json: JSONObject? = null) {
        SensorsReporter.eventSensors(eventName, json ?: JSONObject())
    }
}
