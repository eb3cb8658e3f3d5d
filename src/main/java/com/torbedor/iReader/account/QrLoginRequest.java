/*
 * Confirms a QR-code login by posting the code's fields, with the current account's user name and
 * token, device identifiers and a signature, to the QR login endpoint, and reports progress to a
 * StateListener as integer states. parseQrCode pulls sn and code from the scanned JSON, that map
 * goes to the constructor, and startLogin sends the request. State 1 follows a reply with code 0,
 * state 2 a network error, and state 3 an unparseable reply. After cancel, no state reaches the
 * listener.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QrLoginRequest {

    /**
     * startLogin writes account and device fields into this map, so the caller's map is changed.
     */
    private HashMap<String, String> params;
    private HttpsChannel channel;
    private boolean cancelled = false;

    private StateListener listener;

    public QrLoginRequest(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * 解析二维码上的扫码信息
     *
     * @param jo 二维码上的json数据
     * @return 包含sn和code的map，解析失败时为null
     */
    public static final HashMap<String, String> parseQrCode(JSONObject jo) {
        // If sn or code is missing, the whole result is null rather than a partial map.
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            String sn = jo.getString("sn");
            String code = jo.getString("code");
            map.put("sn", sn);
            map.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * A well-formed reply with a nonzero code leaves the listener uncalled.
     */
    private void handleLoginResponse(String json) {
        if (cancelled) return;

        JSONObject jo;
        int errno;
        try {
            jo = new JSONObject(json);
            errno = jo.getInt("code");
            if (errno == 0) { // OK 登录成功
                APP.showToast(CoreResources.STR_AUTHORIZE_SUCESS);
                if (listener != null) {
                    listener.onStateChanged(1);
                }
            }
        } catch (JSONException e) {
            // 返回数据解析失败
            notifyResult(3);
        }
    }

    private void notifyResult(int state) {
        if (cancelled) return;

        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Null or empty params return without a request or any state callback, though the listener is
     * still stored.
     */
    public void startLogin(StateListener listener) {
        this.listener = listener;
        if (params == null || params.isEmpty()) {
            return;
        }

        channel = new HttpsChannel(new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int what, Object arg) {
                switch (what) {
                    case 5: // 请求成功
                        handleLoginResponse((String) arg);
                        break;
                    case 0: // 网络错误
                        notifyResult(2);
                        break;
                }
            }

        });
        params.put(SignParams.KEY_USER_NAME, Account.getInstance().getUserName());
        params.put(SignParams.KEY_TOKEN, Account.getInstance().getToken());
        params.put("imei", DeviceInfor.getIMEI());
        params.put("device", DeviceInfor.mModelNumber);
        // Signed after the user name, token and device fields are added.
        BaseAccountHandler.addSignatureHash(params);
        String url = URL.appendURLParam(URL.URL_ACCOUNT_K12_QR_LOGIN);
        channel.onPost(url, params);
    }

    /**
     * Only blocks later callbacks; the request already sent is not stopped.
     */
    public void cancel() {
        cancelled = true;
    }

    private class SignParams {
        static final String KEY_USER_NAME = "userName";
        static final String KEY_TOKEN = "token";
        static final String KEY_TIMESTAMP = "timestamp";
        static final String KEY_SIGN = "sign";
    }
}
