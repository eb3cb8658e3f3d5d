// Stand-in for the JS bridge dispatcher; no ad page is ever open, so nothing is dispatched of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.adn.base.web.js.jssdk;

public class JsSdkDispatcher {
    private static final JsSdkDispatcher sInstance = new JsSdkDispatcher();

    public static JsSdkDispatcher getInstance() {
        return sInstance;
    }

    public boolean dispatch(String baseUrl, String method, String json) {
        return false;
    }
}
