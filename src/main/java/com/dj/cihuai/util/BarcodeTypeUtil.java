package com.dj.cihuai.util;

/**
 * Whether a link handed to the app is the address of a Wi-Fi book transfer server.
 */
public class BarcodeTypeUtil {

    public static boolean isBarcodeUrl(String url) {
        return com.dj.cihuai.barcode.BarcodeTypeUtil.isWifiBookUrl(url);
    }
}
