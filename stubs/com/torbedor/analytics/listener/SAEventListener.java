// Stand-in for the analytics SDK's event listener interface.
package com.torbedor.analytics.listener;

import org.json.JSONObject;

public interface SAEventListener {
    void trackEvent(JSONObject eventObj);

    void login();

    void logout();

    void identify();

    void resetAnonymousId();
}
