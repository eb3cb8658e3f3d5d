/*
 * Joins a map into a "key=value&key=value" string with URL-encoded values. It skips one named key
 * and any entry whose key or value is empty.
 */
package com.dj.cihuai.pushfrequency;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class QueryStringBuilder {
    public static final String buildQuery(Map<String, String> params, String unSignKey) {
        StringBuilder sb = new StringBuilder(10);
        sb.setLength(0);
        Set<Entry<String, String>> entries = params.entrySet();
        for (Entry<String, String> entry : entries) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            // For example, {usr=u, act=recommend, value=} with unSignKey "usr" keeps only
            // "act=recommend".
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || key.equals(unSignKey)) {
                continue;
            }

            // Only values are encoded, and keys are appended as they are. The one-argument
            // URLEncoder.encode uses the platform default charset.
            sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
        }
        String query = sb.toString();

        // Removes the trailing "&". Pair order follows map iteration, which is unordered for a
        // HashMap.
        if (query.length() < 1)
            return "";
        else
            return query.substring(0, query.length() - 1);
    }

    /**
     * Same as buildQuery.
     */
    public static String ciHchN33(Map<String, String> params, String unSignKey) {
        // Delegates to buildQuery with the same arguments.
        return buildQuery(params, unSignKey);
    }
}
