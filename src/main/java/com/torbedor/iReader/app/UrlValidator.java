/*
 * Forces a url's query to carry exactly one usr parameter holding the signing value. Empty inputs,
 * opaque urls such as mailto: ones, and urls already holding just that value come back unchanged.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * 签名请求发出前的检查：url 里的 usr 必须正好一个，且是参与签名的那个。
 * 公共参数拼接后若缺了 usr、重复或换了值，就去掉所有 usr 再补上签名用的值。
 */
public final class UrlValidator {

    public static final UrlValidator INSTANCE = new UrlValidator();

    private static final String KEY_USR = "usr";

    private UrlValidator() {
    }

    public String validateAndModifyUrl(String url, String usr) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(usr)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return url;
        }
        List<String> values = uri.getQueryParameters(KEY_USR);
        if (values.size() == 1 && usr.equals(values.get(0))) {
            return url;
        }
        // Rebuilds the query without any usr entries, keeping the other parameters and their
        // repeated values, then appends usr last; for example ?a=1&usr=x&usr=y with usr z becomes
        // ?a=1&usr=z.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (KEY_USR.equals(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        builder.appendQueryParameter(KEY_USR, usr);
        return builder.build().toString();
    }
}
