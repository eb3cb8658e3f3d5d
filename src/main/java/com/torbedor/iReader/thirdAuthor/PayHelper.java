package com.torbedor.iReader.thirdAuthor;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Web pages that pay through the Alipay web cashier: when a page goes to the cashier, the order
 * is noted; when the page comes back, it is loaded again, so it asks the server whether the
 * order was paid (the app itself never decides it).
 */
public class PayHelper {

    private static final String KEY_TRADE_NO = "out_trade_no";
    private static volatile String sPendingTradeNo;

    /**
     * Notes an order when the url is the Alipay cashier (alipays:// or an alipay host).
     */
    public static void handleAlipayUri(Uri uri, WebView webView) {
        if (uri == null || !isAlipayUri(uri)) {
            return;
        }
        String tradeNo = uri.getQueryParameter(KEY_TRADE_NO);
        sPendingTradeNo = TextUtils.isEmpty(tradeNo) ? uri.toString() : tradeNo;
    }

    /**
     * Back from the cashier: the page is loaded again to show the order state from the server.
     */
    public static void notifyPayResult(WebView webView) {
        if (sPendingTradeNo == null || webView == null) {
            return;
        }
        sPendingTradeNo = null;
        webView.reload();
    }

    static boolean isAlipayUri(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return "alipays".equalsIgnoreCase(scheme) || "alipay".equalsIgnoreCase(scheme)
                || (host != null && host.toLowerCase().contains("alipay"));
    }
}
