/*
 * Sends a push token to the server's push register endpoint and reports the result through an
 * ActionCallback. The token travels with the app key, platform name, user name and channel id as a
 * signed URL query. When the response's JSON code is 0, the alias is first recorded through
 * PushClient and then success is reported. The single shared instance is reached through
 * getInstance or create. refreshRegistration and refresh instead go through MultiPushAgent, which
 * passes the current channel's token back into registerPush via setCid.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the push token of the current platform with the app server, for the current user.
 */
public class PushRegistrar {

    private static final String TAG = "push_PushRegistrar";
    public static final String URL_PUSH_REGISTER = URL.URL_BASE_PHP + "/zyapi/push/register";

    /**
     * Built eagerly; the constructor is private, so getInstance and create both return this one
     * object.
     */
    private static final PushRegistrar sInstance = new PushRegistrar();

    private PushRegistrar() {
    }

    public static PushRegistrar getInstance() {
        return sInstance;
    }

    public static PushRegistrar create() {
        return sInstance;
    }

    /**
     * The current platform sends its token again (a new platform, a new user).
     */
    public void refreshRegistration() {
        // resetCidSent runs before setCid; refresh below is the same setCid call without this
        // reset.
        MultiPushAgent.getInstance().resetCidSent();
        MultiPushAgent.getInstance().setCid(APP.getAppContext(), APP.getUserName());
    }

    /**
     * Sends the token again unless the current platform already did.
     */
    public void refresh() {
        MultiPushAgent.getInstance().setCid(APP.getAppContext(), APP.getUserName());
    }

    public void register(String appKey, String token, String pushName, final ActionCallback callback) {
        // Plain pass-through; every outcome is reported by registerPush's callback.
        registerPush(appKey, token, pushName, callback);
    }

    @SuppressWarnings("unchecked")
    public void registerPush(String appKey, final String token, final String pushName, final ActionCallback callback) {
        // A null or empty token ends here with "empty token", and no request is made.
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onActionFailed("empty token");
            }
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Null app key, platform, user name and customer id are sent as empty strings, so all five
        // keys are in the map before the sign parameters are added.
        map.put("appKey", appKey == null ? "" : appKey);
        map.put("token", token);
        map.put("platform", pushName == null ? "" : pushName);
        map.put("userName", APP.getUserName() == null ? "" : APP.getUserName());
        map.put("channelId", Device.CUSTOMER_ID == null ? "" : Device.CUSTOMER_ID);
        PluginRely.addSignParam(map);
        // The map, now holding the sign parameters too, is turned into the query string of the
        // register URL.
        String url = PluginRely.appendURLParam(URL_PUSH_REGISTER + "?" + Util.getUrledParamStr(map, ""));
        // The listener reacts only to event 5 (finished) and event 0 (failed); any other event is
        // ignored, so the callback is not called for it.
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... params) {
                // 0: 请求失败, 5: 请求完成
                if (event == 5) {
                    boolean ok = false;
                    try {
                        // Success needs the body to parse as JSON with an integer "code" of 0. A
                        // missing code reads as -1 and a parse error is logged; both leave ok
                        // false, so the callback gets the raw body as a failure.
                        JSONObject json = new JSONObject(String.valueOf(data));
                        ok = json.optInt("code", -1) == 0;
                    } catch (Exception e) {
                        LOG.E(TAG, "bad register response: " + data);
                    }
                    if (ok) {
                        // The alias is set only after the server accepted the token, and before
                        // the caller's success callback runs.
                        PushClient.setAlias(token, pushName);
                        if (callback != null) {
                            callback.onActionSuccess(data);
                        }
                    } else if (callback != null) {
                        callback.onActionFailed(data);
                    }
                } else if (event == 0) {
                    if (callback != null) {
                        callback.onActionFailed(data);
                    }
                }
            }
        }, null);
    }
}
