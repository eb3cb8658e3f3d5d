/*
 * Starts a third-party authorization by opening ZYAuthorActivity with the platform and
 * authorization info as extras. It remembers this instance in a static slot. The static
 * onAuthResult takes that slot, clears it, and hands the outcome to the instance's callback. Only
 * one request waits at a time: a new startAuthorize replaces the earlier one, whose callback then
 * gets no result.
 */
package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.thirdAuthor.AuthCallback;
import com.torbedor.iReader.thirdAuthor.AuthResult;
import com.torbedor.iReader.thirdAuthor.ZYAuthorActivity;

/**
 * 第三方授权：打开 ZYAuthorActivity 调起平台的授权，结果经 onAuthResult 交回调用方。
 * 同一时间只有一个授权在进行，新的授权替换旧的回调。
 */
public class AccountAuthorizer {

    /** 授权类型：微信 */
    public static final int TYPE_WEIXIN = 1;
    /** 授权类型：支付宝 */
    public static final int TYPE_ALIPAY = 2;

    /**
     * This slot is read and written only under the class lock. Clearing it on delivery means each
     * result reaches at most one callback.
     */
    private static AccountAuthorizer sPending;

    private final Context context;
    private int authType;
    private int loginType;
    private AuthCallback authCallback;
    private String platform;

    public AccountAuthorizer(Context context) {
        this.context = context;
    }

    /** 授权用途：1 登录，2 绑定 */
    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setAuthCallback(AuthCallback callback) {
        this.authCallback = callback;
    }

    /**
     * 调起授权
     *
     * @param authorInfo 平台需要的授权参数（支付宝的授权串），可为空
     * @param type       TYPE_WEIXIN / TYPE_ALIPAY
     */
    public void authorize(Context context, String authorInfo, int type) {
        // Any type other than TYPE_ALIPAY maps to "weixin", including 0.
        startAuthorize(context, authorInfo, type == TYPE_ALIPAY ? "alipay" : "weixin");
    }

    /**
     * 调起某个平台（weixin、qq、weibo、tiktok、alipay）的授权
     *
     * @param authorInfo 平台需要的授权参数，可为空
     */
    public void startAuthorize(Context context, String authorInfo, String platform) {
        // A null argument falls back to the context given to the constructor.
        Context ctx = context != null ? context : this.context;
        this.platform = platform;
        synchronized (AccountAuthorizer.class) {
            // The instance is registered before the checks so that the failure below reaches this
            // caller's callback through onAuthResult.
            sPending = this;
        }
        if (ctx == null || TextUtils.isEmpty(platform)) {
            onAuthResult(platform, AuthCallback.STATUS_FAILURE, null, "Params is Error!");
            return;
        }
        Intent intent = new Intent(ctx, ZYAuthorActivity.class);
        intent.putExtra("AuthorType", platform);
        intent.putExtra("AuthorInfo", authorInfo);
        if (!(ctx instanceof Activity)) {
            // A non-Activity context can only start an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * 平台授权的结果（成功、失败、取消），交给正在等待的授权的回调
     *
     * @param status AuthCallback.STATUS_SUCCESS / STATUS_FAILURE / STATUS_CANCEL
     */
    public static void onAuthResult(String platform, int status, AuthResult result, String msg) {
        AccountAuthorizer pending;
        synchronized (AccountAuthorizer.class) {
            pending = sPending;
            sPending = null;
        }
        // With no waiting request or no callback, the result is dropped.
        if (pending == null || pending.authCallback == null) {
            return;
        }
        // The platform passed in wins over the remembered one. result is passed only on success
        // and is null otherwise.
        String name = !TextUtils.isEmpty(platform) ? platform : pending.platform;
        pending.authCallback.onResult(name == null ? "" : name, status, status == AuthCallback.STATUS_SUCCESS ? result : null, msg);
    }
}
