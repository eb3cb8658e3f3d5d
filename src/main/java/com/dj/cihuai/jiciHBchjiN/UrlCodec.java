/*
 * Percent-encodes and decodes OAuth parameter values as UTF-8 form text, turning null into an
 * empty string.
 */
package com.dj.cihuai.jiciHBchjiN;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF-8 form encoding of OAuth parameters; null becomes "".
 */
public class UrlCodec {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String decode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Malformed input, such as a lone % sign, comes back undecoded instead of throwing.
            return value;
        }
    }
}
