/*
 * Builds the request parameters for a zyeid lookup and reads the reply. buildParams makes a
 * user-name map signed by BaseAccountHandler.addSignatureHash. parseResponse saves a nonempty
 * zyeid from a code-0 reply into Account.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.net.HttpsChannel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 查询zyeid
 */
public class ZyeidQuery {
    private static final int TIMEOUT_MS = 120000;
    private static long lastSyncTime;
    private int responseCode;
    private ResultCallback2 listener;
    private HttpsChannel channel;

    public void requestZyeid(String userName) {
    }

    /**
     * 构建参数
     */
    private Map<String, String> buildParams(String userName) {
        // addSignatureHash adds a timestamp and a Security.hash sign to this map, which holds only
        // the user name.
        ArrayMap<String, String> params = new ArrayMap<>();
        // 用户名
        params.put(RequestKeys.USER_NAME, userName);
        // 签名
        BaseAccountHandler.addSignatureHash(params);
        return params;
    }

    private boolean parseResponse(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            responseCode = json.getInt(ResponseKeys.CODE);
            // A nonzero code returns false and stays in responseCode.
            if (responseCode != 0) {
                return false;
            }

            JSONObject bodyObj = json.getJSONObject(ResponseKeys.BODY);
            // zyeid
            String zyeid = bodyObj.getString(ResponseKeys.ZYEID);
            // An empty zyeid, missing keys or bad JSON all return false; only a nonempty zyeid is
            // saved.
            if (!TextUtils.isEmpty(zyeid)) {
                // 保存zyeid
                Account.getInstance().setZyeid(zyeid);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    class RequestKeys {
        static final String USER_NAME = "user_name";
    }

    class ResponseKeys {
        static final String CODE = "code";
        static final String BODY = "body";
        static final String ZYEID = "zyeid";
    }
}
