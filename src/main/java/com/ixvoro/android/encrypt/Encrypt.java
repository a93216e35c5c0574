package com.ixvoro.android.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding under the SHA-256 of a key text. The output is Base64 (no wrap) of a random
 * 16-byte IV followed by the cipher text, so the same text encrypts differently each time.
 */
public class Encrypt {

    private static final int IV_SIZE = 16;

    public static String encrypt(String key, String data) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, IV_SIZE + body.length);
        System.arraycopy(body, 0, out, IV_SIZE, body.length);
        return Kits.base64Encode(out);
    }

    public static String decrypt(String key, String data) throws Exception {
        byte[] in = Kits.base64Decode(data);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_SIZE)).doFinal(in, IV_SIZE, in.length - IV_SIZE);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
