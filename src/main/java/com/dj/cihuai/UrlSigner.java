/*
 * Walks the params in the map's own iteration order, so the order of pairs in the output follows
 * the Map implementation passed in.
 */
package com.dj.cihuai;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 把（已签名的）参数拼成查询串 "k=v&k2=v2"，值做 URL 编码；空键、空值和 unSignKey 不拼入。
 */
public class UrlSigner {

    public static String buildQuery(Map<String, String> params, String unSignKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || key.equals(unSignKey)) {
                continue;
            }
            // An & is written only before the second and later kept pairs, so skipped entries
            // leave no stray separator. Example: {a=1, b="", c="x y"} gives "a=1&c=x+y".
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // This fallback appends the raw value; keys are not encoded in either branch.
                sb.append(key).append('=').append(value);
            }
        }
        return sb.toString();
    }
}
