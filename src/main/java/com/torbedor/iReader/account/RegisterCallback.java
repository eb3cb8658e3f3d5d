package com.torbedor.iReader.account;

/**
 * Registration progress: onRequest for each attempt, onResult once it ends.
 */
public interface RegisterCallback {

    void onRequest();

    /**
     * 注册结果
     *
     * @param err    响应码
     */
    void onResult(boolean result, int err);
}
