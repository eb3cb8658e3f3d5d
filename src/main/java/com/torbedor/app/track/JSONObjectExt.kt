package com.torbedor.app.track

import org.json.JSONObject

/**
 * Puts value under key unless the key is already set or the value is null.
 */
fun JSONObject.putIfAbsent(key: String, value: Any?): JSONObject {
    if (value != null && !has(key)) {
        put(key, value)
    }
    return this
}
