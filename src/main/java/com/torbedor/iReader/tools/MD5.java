/*
 * Hashes a string, encoded as UTF-8, or raw bytes with MD5 and renders the 16-byte digest as 32
 * lowercase hex digits. Any failure returns null instead of throwing.
 */
package com.torbedor.iReader.tools;

import java.security.MessageDigest;

/**
 * MD5 摘要（32 位小写十六进制）
 */
public class MD5 {

    public static String getMD5(String s) {
        if (s == null) {
            return null;
        }
        try {
            return getMD5(s.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking each nibble with 0xF removes sign extension, and forDigit yields
                // lowercase letters. The byte 0xA3 (-93) becomes "a" then "3".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
