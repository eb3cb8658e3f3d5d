// Stand-in for the JS bridge result of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.adn.base.web.js.jssdk;

import org.json.JSONObject;

public class JsResult {
    public enum Status {
        OK,
        INVALID_PARAM,
        UNKNOWN_ERROR
    }

    public final Status status;
    public final String result;

    public JsResult(Status status, String result) {
        this.status = status;
        this.result = result;
    }

    public JsResult(Status status, JSONObject result) {
        this(status, result == null ? "" : result.toString());
    }
}
