/*
 * Lazily creates one shared Alipay share API client from the application context and the
 * "ap_share" app id. The installed and API-support checks both go through that cached client.
 */
package com.torbedor.iReader.thirdAuthor;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.IAPApi;
import com.torbedor.iReader.app.APP;

/**
 * 支付宝工具类
 */
public class AlipayHelper {

    private static IAPApi api;

    /**
     * Throws, so the static-only class cannot be instantiated, even by reflection.
     */
    private AlipayHelper() {
        throw new AssertionError();
    }

    public static IAPApi getApi() {
        if (api == null) {
            api = APAPIFactory.createZFBApi(APP.getAppContext(), ThirdAuthHelper.getAppId(APP.getAppContext(), "ap_share"), false);
        }
        return api;
    }

    public static boolean isAlipayInstalled() {
        return getApi().isZFBAppInstalled();
    }

    public static boolean isAlipaySupportApi() {
        return getApi().isZFBSupportAPI();
    }

}
