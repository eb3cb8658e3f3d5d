/*
 * Null-tolerant wrappers over android.util.Base64: encoding emits one unbroken line, and decoding
 * also accepts wrapped input.
 */
package com.torbedor.iReader.tools;

import android.util.Base64;

/**
 * Base64 编解码（不换行）
 */
public class BASE64 {

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return s == null ? null : Base64.decode(s, Base64.DEFAULT);
    }
}
