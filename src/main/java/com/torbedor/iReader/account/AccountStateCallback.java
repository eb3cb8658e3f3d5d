/*
 * Callback reporting an account state outcome with a success flag and an isLocal flag.
 */
package com.torbedor.iReader.account;

public interface AccountStateCallback {
    void onState(boolean success, boolean isLocal);
}
