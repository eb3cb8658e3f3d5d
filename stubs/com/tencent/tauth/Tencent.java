// Stand-in for the QQ connect SDK: QQ is not installed, so login ends in onError through the caller's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final String appId;
    private final QQToken token = new QQToken();

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ not installed", null));
        }
        return -1;
    }

    /** No QQ activity was started, so any result reaching here is a cancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        token.setAccessToken(accessToken, seconds);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public long getExpiresIn() {
        return token.getExpiresIn();
    }

    public QQToken getQQToken() {
        return token;
    }
}
