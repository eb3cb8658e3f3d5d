package com.torbedor.iReader.Platform;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks an address before data is sent to it.
 */
public class UrlChecker {

    /**
     * @return true when the address is empty, not http(s), or has no host
     */
    public static boolean isInvalidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return true;
        }
        return TextUtils.isEmpty(uri.getHost());
    }
}
