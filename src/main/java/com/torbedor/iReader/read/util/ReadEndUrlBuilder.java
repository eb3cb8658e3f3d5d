package com.torbedor.iReader.read.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Builds the address of the "read end" recommendations: the given address with the parameters
 * added as a query (values encoded), e.g. ("https://h/list?p=1", {bookId=12}) gives
 * "https://h/list?p=1&bookId=12".
 */
public class ReadEndUrlBuilder {

    public static String buildUrl(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
