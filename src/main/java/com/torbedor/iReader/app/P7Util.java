package com.torbedor.iReader.app;

/**
 * 设备标识上报前的 PKCS#7 加密。加密要用服务端下发的接收方证书，应用里没有这个证书，
 * 所以不上报明文：没有证书时返回空串。
 */
public class P7Util {

    public static String encryptP7(String plain) {
        return "";
    }
}
