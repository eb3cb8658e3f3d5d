// Stand-in for the JS API handler interface of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.adn.base.web.js.jssdk.handler;

import com.elravo.adn.base.web.js.jssdk.JsCallback;

import org.json.JSONObject;

public interface JsApiHandler {
    String execute(String method, JSONObject params, int callbackId, String placementId, JsCallback callback);

    boolean tryHandle(String baseUrl, String method, String json);

    boolean isSpecialMethod(String method);
}
