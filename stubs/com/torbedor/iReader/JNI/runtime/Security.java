// Stand-in for the native request-signing library (JNI.runtime.Security): MD5 over a key from the "cihuai.sign.key" setting plus the data.
package com.torbedor.iReader.JNI.runtime;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

    public static final String KEY_SIGN_KEY = "cihuai.sign.key";

    /** 接口参数签名 */
    public static String hash(String data) {
        return md5Hex(signKey() + (data == null ? "" : data));
    }

    /** H5 页面参数签名，与接口签名分开 */
    public static String hash2H5(String data) {
        return md5Hex("h5" + signKey() + (data == null ? "" : data));
    }

    private static String signKey() {
        return System.getProperty(KEY_SIGN_KEY, "");
    }

    private static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
