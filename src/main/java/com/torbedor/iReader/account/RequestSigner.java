/*
 * Static pass-through that hands the URL and the same params map to
 * BaseAccountHandler.signUrlRequest and returns nothing.
 */
package com.torbedor.iReader.account;

import java.util.Map;

/**
 * 接口签名：按地址上的参数和附加参数计算 sign，写回附加参数
 */
public class RequestSigner {

    public static void signUrlRequest(String url, Map<String, String> params) {
        BaseAccountHandler.signUrlRequest(url, params);
    }
}
