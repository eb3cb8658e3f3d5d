/*
 * Wraps a JsonResultListener and passes each payload on to it, dropping payloads while the
 * delegate is null.
 */
package com.dj.cihuai.webview.bridge;

import org.json.JSONObject;

public class ForwardingJsonCallback implements JsonResultListener {

    public JsonResultListener delegate;

    public ForwardingJsonCallback(JsonResultListener cb) {
        this.delegate = cb;
    }

    @Override
    public void deliver(JSONObject payload) {
        // Copied to a local so that a concurrent reset of the public field cannot null it between
        // the check and the call.
        JsonResultListener delegate = this.delegate;
        if (delegate != null) {
            delegate.deliver(payload);
        }
    }
}
