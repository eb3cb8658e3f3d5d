/*
 * Requests an open access token for an app and delivers it asynchronously through a LoginCallback.
 * fetchToken stores the callback, builds signed params with buildParams and posts them; the
 * listener then either reports a network error or passes the response body to parseResponse, which
 * fills the shared token. In each handled event token carries resultCode, and the callback
 * receives that same token object, with a success flag only when parsing returned true.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AuthTokenFetcher {

    HttpsChannel channel;
    /**
     * One token instance per fetcher; it is handed to the callback on both success and failure, so
     * its code is set before each onResult.
     */
    AuthToken token = new AuthToken();
    LoginCallback callback;

    /**
     * Holds the last response code; -1 marks a receive timeout.
     */
    int resultCode;

    class ResponseKeys {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
        static final String ACCESS_TOKEN = "access_token";
        static final String OPEN_UID = "open_uid";
        static final String EXPIRES_IN = "expires_in";

    }

    class RequestKeys {
        static final String USER_NAME = "user_name";
        static final String SESSION_ID = "session_id";
        static final String TIMESTAMP = "timestamp";
        static final String APP_ID = "app_id";
        static final String PACKAGE_NAME = "package_name";
        static final String PACKAGE_HASH = "package_hash";
        static final String SIGN = "sign";
    }

    /**
     * Sorted key order is app_id, package_hash, package_name, session_id, timestamp, user_name;
     * the signature covers those six values and is then added under sign.
     */
    protected Map<String, String> buildParams(String app_id, String package_name, String package_hash) {

        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(AuthTokenFetcher.RequestKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(AuthTokenFetcher.RequestKeys.SESSION_ID, Account.getInstance().getSessionId());
        params.put(AuthTokenFetcher.RequestKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.put(AuthTokenFetcher.RequestKeys.APP_ID, app_id);
        params.put(AuthTokenFetcher.RequestKeys.PACKAGE_NAME, package_name);
        params.put(AuthTokenFetcher.RequestKeys.PACKAGE_HASH, package_hash);
        String paramStr = Util.getSortedParamStr(params);
        params.put(AuthTokenFetcher.RequestKeys.SIGN,
                Account.getInstance().signParams(paramStr));
        return params;
    }

    public void fetchToken(final String app_id, final String package_name, final String package_hash, LoginCallback loginCallback) {
        this.callback = loginCallback;
        Map<String, String> params = buildParams(app_id, package_name, package_hash);

        new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msg, Object obj) {
                boolean ret = false;
                switch (msg) {
                    // Only the string "recv timeout" sets -1; any other network error reports
                    // whatever resultCode already holds, 0 on a fresh fetcher.
                    case 0: // network error
                        if (obj != null && obj instanceof String &&
                                "recv timeout".equals(obj)) {
                            resultCode = -1;
                        }
                        token.setCode(resultCode);
                        if (callback != null) {
                            callback.onResult(false, resultCode, token, null);
                        }
                        break;
                    case 5: // response received
                        String jsonStr = (String) obj;
                        // Exactly one of the two onResult calls below runs, chosen by ret.
                        ret = parseResponse(jsonStr);
                        token.setCode(resultCode);

                        if (!ret && callback != null) {
                            callback.onResult(false, resultCode, token, null);
                        }
                        if (ret && callback != null) {
                            callback.onResult(true, resultCode, token, null);
                        }
                        break;

                }
            }
        }).onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTHOPEN_TOKEN), params);
    }

    /**
     * Succeeds only when code is 0 and open_uid and access_token are both non-empty; expires_in
     * must be a number. Token fields are written together only after all three values are read, so
     * a failed parse leaves them untouched, while resultCode is updated as soon as code is read.
     */
    protected boolean parseResponse(String jsonString) {

        try {
            JSONObject root = new JSONObject(jsonString);
            resultCode = root.getInt(ResponseKeys.CODE);
            if (resultCode == 0) {
                JSONObject body = root.getJSONObject(ResponseKeys.BODY);

                String openUid = body.getString(ResponseKeys.OPEN_UID);
                String accessToken = body.getString(ResponseKeys.ACCESS_TOKEN);
                long expiresIn = body.getLong(ResponseKeys.EXPIRES_IN);

                if (!TextUtils.isEmpty(openUid) && !TextUtils.isEmpty(accessToken)) {
                    token.setOpenUid(openUid);
                    token.setAccessToken(accessToken);
                    token.setExpiresIn(expiresIn);
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
