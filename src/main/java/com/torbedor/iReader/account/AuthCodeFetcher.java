/*
 * Fetches an auth code for an app by posting a signed request and blocking the calling thread
 * until the HTTPS listener reports a network error or a response. buildParams assembles and signs
 * the request, the listener parses the reply into authCode and then calls notifyDone, and
 * fetchAuthCode waits on lock until done is set. The done flag lets the wait be skipped when the
 * reply arrives before the caller reaches the lock.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/*
 * 使用请注意,本类是同步方法
 * */

public class AuthCodeFetcher {

    HttpsChannel channel;

    LoginCallback listener;
    String authCode;

    /**
     * Code field of the last parsed response; it stays 0 until a response is parsed.
     */
    int resultCode;

    /**
     * Guards done: the listener thread sets it and notifies while fetchAuthCode waits on it.
     */
    Object lock = new Object();
    boolean done;

    class ResponseKeys {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
        static final String AUTH_CODE = "auth_code";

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
     * The TreeMap keeps keys sorted (app_id, session_id, timestamp, user_name), and the signature
     * is computed over that sorted string before sign is added, so sign is not part of what it
     * signs.
     */
    protected Map<String, String> buildParams(String app_id) {

        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put(AuthCodeFetcher.RequestKeys.USER_NAME, Account.getInstance().getUserName());
        params.put(AuthCodeFetcher.RequestKeys.SESSION_ID, Account.getInstance().getSessionId());
        params.put(AuthCodeFetcher.RequestKeys.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        params.put(AuthCodeFetcher.RequestKeys.APP_ID, app_id);
        String paramStr = Util.getSortedParamStr(params);
        params.put(AuthCodeFetcher.RequestKeys.SIGN,
                Account.getInstance().signParams(paramStr));
        return params;
    }

    private void notifyDone() {
        synchronized (lock) {
            done = true;

            lock.notifyAll();
        }

    }

    /**
     * Returns the auth code, or null when the network failed or the response had a nonzero code or
     * bad JSON, since authCode is only set on success. Only listener events 0 and 5 release the
     * wait.
     */
    public String fetchAuthCode(String app_id, final String package_name, final String package_hash) {
        Map<String, String> params = buildParams(app_id);

        new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msg, Object obj) {
                switch (msg) {
                    case 0: // network error
                        notifyDone();
                        break;
                    case 5: // response received
                        String jsonStr = (String) obj;
                        parseAuthCode(jsonStr);
                        notifyDone();

                        break;

                }
            }
        }).onPost(URL.appendURLParamNoSign(URL.URL_ACCOUNT_AUTH_CODE), params);

        // If notifyDone already ran, done is true and the wait is skipped; an interrupt ends the
        // wait and whatever authCode holds is returned.
        synchronized (lock) {
            if (done == false) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return authCode;

    }

    /**
     * Reads code, and only when it is 0 reads body.auth_code; a missing key or malformed JSON is
     * printed and gives false, leaving authCode as it was.
     */
    protected boolean parseAuthCode(String jsonString) {

        try {
            JSONObject root = new JSONObject(jsonString);
            resultCode = root.getInt(ResponseKeys.CODE);
            if (resultCode == 0) {
                JSONObject body = root.getJSONObject(ResponseKeys.BODY);

                String authCode = body.getString(ResponseKeys.AUTH_CODE);

                this.authCode = authCode;

                return true;

            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
