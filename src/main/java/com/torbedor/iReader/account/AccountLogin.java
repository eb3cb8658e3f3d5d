/*
 * Pairs an account string with its login type, converted from an int code by LoginType.valueOf.
 */
package com.torbedor.iReader.account;

public class AccountLogin {
    public String account;
    public LoginType loginType;

    public AccountLogin(String account, int loginType) {
        this.account = account;
        this.loginType = LoginType.valueOf(loginType);
    }
}
