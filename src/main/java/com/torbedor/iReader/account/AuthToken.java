/*
 * Plain holder for an authorization result: a code, an open user id, an access token and an
 * expiry, set through setters. The string fields start as "" and the numbers as 0.
 */
package com.torbedor.iReader.account;

/**
 * 开放授权得到的令牌，由 AuthTokenFetcher 填写后交给 LoginCallback
 */
public class AuthToken {

    public int code;
    public String openUid = "";
    public String accessToken = "";
    public long expiresIn;

    public void setCode(int code) {
        this.code = code;
    }

    public void setOpenUid(String openUid) {
        this.openUid = openUid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
