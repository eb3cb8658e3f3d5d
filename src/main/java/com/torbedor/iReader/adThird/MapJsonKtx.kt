package com.torbedor.iReader.adThird

import org.json.JSONObject

/**
 * 上报参数转 JSONObject；null 值写为 JSONObject.NULL。
 */
fun Map<String, Any?>.toJsonObject(): JSONObject {
    return JSONObject(this)
}
