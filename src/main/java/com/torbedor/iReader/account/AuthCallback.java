/*
 * Auth flow callback: onStart at begin, and onResult with outcome, code, nickname and flags.
 */
package com.torbedor.iReader.account;

public interface AuthCallback {
    void onStart();

    void onResult(boolean success, int errorCode, String loginNickName, int hasPwd, int state);
}
