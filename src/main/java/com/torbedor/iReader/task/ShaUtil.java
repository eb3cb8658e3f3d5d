/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as lowercase hex; null is hashed
 * as an empty string, and any exception yields an empty result.
 */
package com.torbedor.iReader.task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 上报阅读时长时用的书籍标识：SHA-1 的十六进制小写串
 */
public class ShaUtil {

    public static String getSha(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, so byte -1 prints as ff; twenty digest
                // bytes make forty characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
