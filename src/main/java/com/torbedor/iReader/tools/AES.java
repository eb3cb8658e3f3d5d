/*
 * AES helpers that build a cipher from the first 16 UTF-8 bytes of a string key. They encrypt a
 * string to Base64 ciphertext and back, or encrypt a whole file into another file. getSecretKey
 * derives a 16-character hex key from a seed, and getRandomKey draws 16 letters and digits. Both
 * give 16 ASCII characters, which fill the 16 key bytes exactly.
 */
package com.torbedor.iReader.tools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密（ECB/PKCS5Padding，128 位密钥）
 */
public class AES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        // Longer keys are cut to 16 bytes and shorter ones leave trailing zero bytes, so the AES
        // key is 128 bits in every case.
        byte[] k = new byte[16];
        System.arraycopy(raw, 0, k, 0, Math.min(16, raw.length));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(k, "AES"));
        return cipher;
    }

    /** 由种子导出 16 位密钥（种子 SHA-256 的前 16 个十六进制字符） */
    public static String getSecretKey(String seed) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Eight digest bytes, each written as two lowercase hex digits, give the 16
            // characters.
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", d[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** 16 位随机密钥 */
    public static String getRandomKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // Each character is drawn uniformly from the 62 letters and digits in CHARS.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** 加密后转 Base64 */
    public static String encrypt(String data, String key) throws Exception {
        // The text is encoded as UTF-8 before encryption and decrypt decodes with UTF-8, so with
        // the same key a string round-trips through the two calls.
        return BASE64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String data, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(BASE64.decode(data)), StandardCharsets.UTF_8);
    }

    /** 把 srcPath 加密写到 destPath */
    public static boolean encryptFile(String key, String srcPath, String destPath) throws Exception {
        // A missing source returns false before the destination is touched; read, write and cipher
        // errors are thrown to the caller.
        if (!FILE.isExist(srcPath)) {
            return false;
        }
        FILE.createDirWithFile(destPath);
        FileInputStream in = new FileInputStream(srcPath);
        CipherOutputStream out = new CipherOutputStream(new FileOutputStream(destPath), cipher(Cipher.ENCRYPT_MODE, key));
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // Closing the cipher stream writes the final padded block, so the destination is
            // complete only after this finally block.
            FILE.close(in);
            FILE.close(out);
        }
        return true;
    }
}
