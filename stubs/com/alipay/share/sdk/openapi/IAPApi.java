// Stand-in for the Alipay share SDK's API handle (Alipay is not installed here).
package com.alipay.share.sdk.openapi;

public interface IAPApi {
    boolean isZFBAppInstalled();
    boolean isZFBSupportAPI();
}
