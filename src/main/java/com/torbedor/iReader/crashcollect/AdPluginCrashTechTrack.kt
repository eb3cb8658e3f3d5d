package com.torbedor.iReader.crashcollect

import com.torbedor.app.tech.trace.api.AbsTechTrace
import org.json.JSONObject

/**
 * Trace sent while the ad plugin stays disabled after a crash: the crash stack and the loaded plugin version.
 */
class AdPluginCrashTechTrack(private val stack: String, private val version: String) : AbsTechTrace() {

    override fun getTraceType(): String = "error"

    override fun fillProperties(json: JSONObject) {
        json.put("scene", "ad_plugin_crash")
        json.put("key", version)
        json.put("msg", stack)
    }
}
