/*
 * Parses ampersand-separated key=value strings into a map; parseAuthParams simply delegates to
 * parseParamMap.
 */
package com.torbedor.iReader.task.gold;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 金币/提现相关的小工具
 */
public class GoldUtil {

    /**
     * 解析授权结果里 key=value&key2="value2" 形式的参数串，值两端的引号去掉
     */
    public static Map<String, String> parseParamMap(String params) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(params)) {
            return map;
        }
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty key are skipped, and a value may itself contain
            // '=' because only the first one splits. For example, a=1&b="x"&c becomes {a=1, b=x}.
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // A repeated key keeps its last value.
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    /**
     * 解析支付宝授权结果（auth_code 等）
     */
    public static Map<String, String> parseAuthParams(String authResult) {
        return parseParamMap(authResult);
    }
}
