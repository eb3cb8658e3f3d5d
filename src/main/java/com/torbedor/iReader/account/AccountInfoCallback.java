/*
 * Callback for an account-info request: onStart signals the request began, and onResult carries a
 * success flag plus a Bundle whose values use the keys declared here.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

/**
 * 账号信息回调
 */
public interface AccountInfoCallback {
    /** 错误编号 */
    String KEY_ERR_NO = "errno";
    /** 错误信息 */
    String KEY_ERR_MSG = "errmsg";
    /** 头像地址 */
    String KEY_AVATAR = "avatar";
    /** 昵称，用户名 */
    String KEY_NICK = "nick";
    /** 绑定手机号 */
    String KEY_BIND_PHONE = "bindPhone";
    /** 绑定微信 */
    String KEY_BIND_WECHAT = "bindWechat";
    /** 绑定QQ */
    String KEY_BIND_QQ = "bindQQ";

    void onStart();

    void onResult(boolean success, Bundle bundle);
}
