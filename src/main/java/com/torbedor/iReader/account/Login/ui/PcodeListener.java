/*
 * Asks for a verification code for an account over a channel.
 */
package com.torbedor.iReader.account.Login.ui;

/**
 * 请求验证码：账号和通道（区号）
 */
public interface PcodeListener {
    void onGetPcode(String account, int channel);
}
