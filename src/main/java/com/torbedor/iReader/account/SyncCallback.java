/*
 * Sync callback: onStart, onResult with outcome and message, and onFinish.
 */
package com.torbedor.iReader.account;

public interface SyncCallback {
    void onStart();

    void onResult(boolean result, String msg);

    void onFinish();
}
