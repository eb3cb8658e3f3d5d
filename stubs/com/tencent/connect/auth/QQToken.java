// Stand-in for the QQ connect SDK's token holder (QQ is not installed here).
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private long expiresIn;
    private String openId;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String token, long expiresIn) { this.accessToken = token; this.expiresIn = expiresIn; }
    public long getExpiresIn() { return expiresIn; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
}
