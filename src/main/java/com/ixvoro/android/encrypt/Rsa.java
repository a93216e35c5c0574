package com.ixvoro.android.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA public-key encryption (RSA/ECB/PKCS1Padding).
 */
public class Rsa {

    /**
     * @param data      plain text, UTF-8
     * @param publicKey Base64 of an X.509 (SubjectPublicKeyInfo) RSA public key
     * @return Base64 (DEFAULT, so it may hold line breaks) of the cipher text
     */
    public static String encrypt(String data, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Kits.base64Decode(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Kits.base64EncodeUTF8(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("rsa encrypt failed", e);
        }
    }
}
