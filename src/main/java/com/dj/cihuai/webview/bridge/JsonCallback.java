/*
 * Single-method callback that receives a JSON object payload.
 */
package com.dj.cihuai.webview.bridge;

import org.json.JSONObject;

public interface JsonCallback {

    void deliver(JSONObject payload);
}
