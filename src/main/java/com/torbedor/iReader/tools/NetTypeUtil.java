/*
 * Reports network availability as the negation of NetUtil.isNetInvalid.
 */
package com.torbedor.iReader.tools;

/**
 * 网络类型
 */
public class NetTypeUtil {

    public static boolean isNetworkAvailable() {
        return !NetUtil.isNetInvalid();
    }
}
