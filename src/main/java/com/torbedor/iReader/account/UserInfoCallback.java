/*
 * User info callback: onStart, and onResult with phone, state, names, and request-failure and
 * login-result flags.
 */
package com.torbedor.iReader.account;

public interface UserInfoCallback {
    void onStart();

    /**
     * @param isRequestFail 是否是请求失败导致，还是解析失败导致
     */
    void onResult(boolean success, String phone, int state, String nickName, String userName, boolean isRequestFail, boolean isLoginResult);
}
