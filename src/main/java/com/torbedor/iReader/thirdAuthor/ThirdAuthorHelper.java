/*
 * Holds the state of one-tap phone-number sign-in in a lazily created singleton: a caller sets a
 * listener, then startAuthorize takes it and reports the outcome. While availability is false, the
 * listener gets a failure at once, carrying the PlatformPhone login type and a fixed message.
 */
package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.os.Bundle;

import com.torbedor.iReader.account.LoginType;

/**
 * 本机号码一键登录（运营商认证）。
 * 此版本没有打包运营商认证 SDK，认证不可用：startAuthorize 直接以失败回调，登录页走自己的失败处理。
 */
public class ThirdAuthorHelper {

    public interface OnAuthorizeListener {
        /**
         * @param accountType 认证方式（LoginType.PlatformPhone 的编号）
         */
        void onAuthorizeResult(boolean isSuccessed, int accountType, String message);
    }

    private static final String MSG_UNAVAILABLE = "本机号码一键登录不可用";

    /**
     * Declared volatile so that the double-checked creation in getInstance gives other threads a
     * fully built object.
     */
    private static volatile ThirdAuthorHelper instance;

    private boolean agreementAccepted;
    private Bundle extras;
    private OnAuthorizeListener listener;
    /** 预取号是否可用 */
    private boolean available;

    public static ThirdAuthorHelper getInstance() {
        if (instance == null) {
            synchronized (ThirdAuthorHelper.class) {
                if (instance == null) {
                    instance = new ThirdAuthorHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 进入“我的”页时刷新一键登录的可用状态
     */
    public static void refreshAuthor() {
        // Resets availability to false, so the next startAuthorize reports a failure.
        getInstance().available = false;
    }

    public void setAgreementAccepted(boolean accepted) {
        agreementAccepted = accepted;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setListener(OnAuthorizeListener listener) {
        this.listener = listener;
    }

    /**
     * 发起一键登录认证，结果交给 listener（一次）
     */
    public void startAuthorize(Context context) {
        // The listener is taken and cleared first, so a second call with no new setListener
        // returns without any callback.
        OnAuthorizeListener l = listener;
        listener = null;
        if (l == null) {
            return;
        }
        if (!available) {
            l.onAuthorizeResult(false, LoginType.PlatformPhone.getValue(), MSG_UNAVAILABLE);
        }
    }
}
