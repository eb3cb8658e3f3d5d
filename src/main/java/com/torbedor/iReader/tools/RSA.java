/*
 * Public-key helpers that both decode an X.509 Base64 public key first. One encrypts UTF-8 text
 * with RSA and PKCS#1 v1.5 padding and returns Base64; the other checks a Base64 SHA1withRSA
 * signature. Errors are logged and turned into null or false.
 */
package com.torbedor.iReader.tools;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密与验签
 */
public class RSA {
    private static final String SIGN_ALGORITHM = "SHA1WithRSA";

    private static PublicKey publicKey(String keyBase64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(BASE64.decode(keyBase64)));
    }

    /** 公钥加密，结果 Base64 */
    public static String encrypt(String data, String publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey(publicKey));
            // PKCS#1 v1.5 padding limits one block to the key size in bytes minus 11, e.g. 117
            // bytes of UTF-8 for a 1024-bit key. Longer input fails and returns null.
            return BASE64.encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** 验证 data 的签名 sign（Base64） */
    public static boolean doCheck(String data, String sign, String publicKey) {
        try {
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(publicKey(publicKey));
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            // A signature that decodes but does not match returns false, the same result as any
            // exception.
            return signature.verify(BASE64.decode(sign));
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }
}
