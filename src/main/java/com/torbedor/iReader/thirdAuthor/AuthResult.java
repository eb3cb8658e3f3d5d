package com.torbedor.iReader.thirdAuthor;

/**
 * Plain holder. Fields not set by a platform stay null or 0, and the meaning of each field per
 * platform is given beside it.
 */
public class AuthResult {
    public String openId;//  微信：openId    QQ： openId   支付宝：""
    public String accessToken;//  微信：access_token  QQ： access_token  支付宝：auth_info
    public long expiresIn;//  微信：expires_in  QQ： expires_in  支付宝： 0
    public String platform; // 微信：weixin     QQ：qq        支付宝：alipay

    public AuthResult(String platformName) {
        platform = platformName;
    }


}
