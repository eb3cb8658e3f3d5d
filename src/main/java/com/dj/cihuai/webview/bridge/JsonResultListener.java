package com.dj.cihuai.webview.bridge;

import org.json.JSONObject;

/**
 * Gets the JSON result of a bridge call.
 */
public interface JsonResultListener {
    void deliver(JSONObject payload);
}
