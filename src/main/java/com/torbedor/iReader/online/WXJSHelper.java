/*
 * Holds at most one merchant transfer result callback in the singleton INSTANCE. Setting a new
 * callback replaces the earlier one, and clearRequestMerchantTransferCallback drops it, so a later
 * getter returns null.
 */
package com.torbedor.iReader.online;

/**
 * Callbacks a page waits for from WeChat (merchant transfer confirmation), kept until WeChat
 * answers.
 */
public class WXJSHelper {

    public static final WXJSHelper INSTANCE = new WXJSHelper();

    /** 商家转账确认的结果 */
    public interface RequestMerchantTransferCallback {
        void callback(String msg);
    }

    private RequestMerchantTransferCallback mRequestMerchantTransferCallback;

    private WXJSHelper() {
    }

    public RequestMerchantTransferCallback getMRequestMerchantTransferCallback() {
        return mRequestMerchantTransferCallback;
    }

    public void setMRequestMerchantTransferCallback(RequestMerchantTransferCallback callback) {
        mRequestMerchantTransferCallback = callback;
    }

    public void clearRequestMerchantTransferCallback() {
        mRequestMerchantTransferCallback = null;
    }
}
