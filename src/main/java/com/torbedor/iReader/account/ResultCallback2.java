/*
 * Generic callback giving a success flag with an error number, plus a separate finish
 * notification.
 */
package com.torbedor.iReader.account;

/**
 * 通用回调
 */

public interface ResultCallback2 {
    void onResult(boolean success, int errNo);

    void onFinish();
}
