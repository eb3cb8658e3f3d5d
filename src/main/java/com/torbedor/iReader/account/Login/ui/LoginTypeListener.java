/*
 * Receives a submitted login form: type, account and verification code.
 */
package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * 登录表单提交：方式、账号、验证码
 */
public interface LoginTypeListener {
    void onLogin(LoginType type, String account, String pcode);
}
