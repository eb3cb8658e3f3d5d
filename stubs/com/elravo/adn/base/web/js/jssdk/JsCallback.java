// Stand-in for the JS bridge callback of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.adn.base.web.js.jssdk;

public interface JsCallback {
    void onResult(JsResult result);
}
