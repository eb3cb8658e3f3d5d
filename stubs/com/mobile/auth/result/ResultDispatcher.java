// Stand-in for the carrier one-click sign-in SDK's result dispatcher (the SDK is not shipped): it records each result; sign-in never succeeds here.
package com.mobile.auth.result;

import android.content.Context;

import com.cmic.sso.sdk.AuthBundle;

public class ResultDispatcher {
    private static ResultDispatcher sInstance;
    private String lastCode;
    private String lastMessage;

    public static synchronized ResultDispatcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResultDispatcher();
        }
        return sInstance;
    }

    /** data: the result payload (a JSON object in the SDK), null on failure. */
    public void dispatch(String code, String message, AuthBundle bundle, Object data) {
        lastCode = code;
        lastMessage = message;
    }

    public String getLastCode() {
        return lastCode;
    }
}
