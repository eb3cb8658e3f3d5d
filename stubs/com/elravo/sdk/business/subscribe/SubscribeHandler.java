// Stand-in for the app-subscribe handler of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.business.subscribe;

import org.json.JSONObject;

public interface SubscribeHandler {
    boolean onReceiveSubScribeRequest(JSONObject params);
}
