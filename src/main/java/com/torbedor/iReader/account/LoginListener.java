package com.torbedor.iReader.account;

/**
 * 登录流程的回调。onStart/onFail/onResult 是单次登录请求的进度（平台登录用），其余是登录页流程的结果；
 * 实现方只接它关心的。
 */
public interface LoginListener {

    /** 请求发出 */
    default void onStart() {
    }

    /** 请求被新的请求取代，结果作废 */
    default void onFail() {
    }

    /** 请求结果 */
    default void onResult(boolean success, int errorCode, String errorMessage) {
    }

    /** 显示进度 */
    default void showProgress(String message) {
    }

    /** 登录完成（成功或失败），由页面结束登录流程 */
    default void notifyLoginFinished(boolean loginSuccess) {
    }

    /** 登录成功后直接关闭登录页 */
    default void onLoginSuccess(LoginType loginType, boolean isFirstLogin) {
    }

    /** 某种方式的登录结束，关闭登录页 */
    default void onLoginFinishedWithType(LoginType loginType) {
    }

    /** 授权方式未完成登录，回到手机号登录 */
    default void onLoginComplete(LoginType loginType, boolean showOneKeyControl) {
    }

    /** 验证通过，需要设置密码 */
    default void onSetPasswordRequired(boolean success) {
    }

    /** 登录失败：错误码、提示和服务端原始应答 */
    default void onError(int errorCode, String errorMessage, String errorBody) {
    }

    /** 用户取消了绑定 */
    default void onUnbindCancelled() {
    }
}
