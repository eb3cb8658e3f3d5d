// Stand-in for the WeChat open SDK's request base (WeChat is not installed here).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
