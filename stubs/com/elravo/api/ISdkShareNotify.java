// Stand-in for the share notifier the app may give of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.api;

import org.json.JSONObject;

public interface ISdkShareNotify {
    void notifyShareWeiXin(JSONObject params);
}
