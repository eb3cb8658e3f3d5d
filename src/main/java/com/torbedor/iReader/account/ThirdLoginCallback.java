/*
 * Third-party login callback: onStart, and onResult with outcome, code and message.
 */
package com.torbedor.iReader.account;

public interface ThirdLoginCallback {
    void onStart();

    void onResult(boolean success, int errorCode, String errorMsg);
}
