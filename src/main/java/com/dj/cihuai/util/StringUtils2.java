/*
 * Converts between strings and UTF-8 bytes in both directions, passing null through.
 */
package com.dj.cihuai.util;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversions; null stays null.
 */
public class StringUtils2 {

    public static byte[] toUtf8Bytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Malformed byte sequences turn into replacement characters instead of throwing.
     */
    public static String toUtf8String(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
