/*
 * Login callback: onStart, and onResult with outcome, code, AuthToken and error text.
 */
package com.torbedor.iReader.account;

public interface LoginCallback {
    void onStart();

    void onResult(boolean success, int errorCode, AuthToken token, String errorInfo);
}
