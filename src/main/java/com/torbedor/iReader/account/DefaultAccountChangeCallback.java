/*
 * No-op IAccountChangeCallback whose before and after hooks both return false. RegisterRequest
 * treats false from onBeforeAccountChange as refusing the account change.
 */
package com.torbedor.iReader.account;

public class DefaultAccountChangeCallback implements IAccountChangeCallback {

    @Override
    public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldUserName, String newUserName) {
        return false;
    }
}
