/*
 * DES encryption and decryption of byte arrays in ECB mode with PKCS5 padding. Each call builds a
 * new Cipher from the string key. encrypt and decrypt log failures and return null, while
 * encryptIPS lets the exception reach the caller.
 */
package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（ECB/PKCS5Padding，密钥取前 8 字节）
 */
public class DES {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private static Cipher cipher(int mode, String key) throws Exception {
        DESKeySpec spec = new DESKeySpec(keyBytes(key));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }

    private static byte[] keyBytes(String key) {
        // The key is taken as UTF-8 bytes and copied into an array of at least 8 bytes, with the
        // rest zero-filled. DESKeySpec reads only the first 8, so "abc" becomes a, b, c followed
        // by five zero bytes, and bytes past the 8th are ignored.
        byte[] raw = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[Math.max(8, raw.length)];
        System.arraycopy(raw, 0, out, 0, raw.length);
        return out;
    }

    /** 加密，失败返回 null */
    public static byte[] encrypt(byte[] data, String key) {
        if (data == null) {
            return null;
        }
        try {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** 解密，失败返回 null */
    public static byte[] decrypt(byte[] data, String key) {
        if (data == null) {
            return null;
        }
        try {
            // Input whose length is not a multiple of 8, or whose padding does not check out,
            // throws and ends here as null.
            return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** 字节加密，交给服务端的数据用 */
    public static byte[] encryptIPS(byte[] data, String key) throws Exception {
        // Nothing is caught here, so the caller must handle any cipher or input exception.
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }
}
