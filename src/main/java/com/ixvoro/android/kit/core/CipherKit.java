/*
 * AES and DES encryption of strings with hex-encoded ciphertext, plus Base64, MD5 and SHA helpers,
 * built on methods inherited from BestKit (string(), io(), logger(), phone(), apk()). The public
 * aes and des overloads map a boolean to a Cipher mode and pass it to private workers. When no key
 * is given, those workers substitute a key derived from device values, so ciphertext made without
 * a key depends on them. digest feeds both the AES key derivation and the MD5/SHA outputs. Errors
 * are logged and returned as null.
 */
package com.ixvoro.android.kit.core;

import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密相关
 */
public class CipherKit extends BestKit {

    private static final String ALGORITHM_DES = "DES";
    private static final String ALGORITHM_AES = "AES";
    private static final String ALGORITHM_SHA = "SHA-256";
    private static final String ALGORITHM_MD5 = "MD5";

    /**
     * CBC mode needs an IV exactly one AES block (16 bytes) long.
     */
    private static final String CIPHER_AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    CipherKit() {
    }

    /**
     * AES加密或解密
     *
     * @param data    源数据
     * @param key     密钥
     * @param iv      向量
     * @param mode 模式
     * @return 加密解密结果
     */
    private String aes(String data, String key, String iv, int mode) {
        // Returns null for empty data before any cipher work.
        try {
            if (isEmpty(data)) {
                return null;
            }
            if (isEmpty(key)) {
                //当不存在密钥时，使用默认密钥
                key = defaultKey();
            }
            Cipher cipher = Cipher.getInstance(CIPHER_AES_TRANSFORMATION);
            //密钥用SHA-256处理后使用
            byte[] k = digest(key.getBytes(), ALGORITHM_SHA);
            SecretKeySpec keySpec = new SecretKeySpec(k, ALGORITHM_AES);
            // A given IV's bytes (platform charset) must be exactly 16 long, or init throws and
            // null is returned. Without an IV, a zero-filled block is used, so both sides must
            // omit it.
            IvParameterSpec ivSpec = new IvParameterSpec(isNonEmpty(iv) ? iv.getBytes() : new byte[cipher.getBlockSize()]);
            cipher.init(mode, keySpec, ivSpec);
            // Decryption expects hex input, and encryption returns hex, so the two are symmetric.
            if (mode == Cipher.DECRYPT_MODE) {
                return new String(cipher.doFinal(string().hexToBytes(data)), "UTF-8");
            } else {
                return string().toHex(cipher.doFinal(data.getBytes("UTF-8")));
            }
        } catch (Exception e) {
            logger().log(e);
        }
        return null;
    }

    /**
     * 默认密钥
     *
     * @return 密钥
     */
    private String defaultKey() {
        // Changing the order of these parts, or any of the device sources, changes the default
        // key. Ciphertext made with the earlier key then no longer decrypts.
        StringBuilder builder = new StringBuilder();
        String hardware = Build.HARDWARE;
        if (isNonEmpty(hardware)) {
            builder.append(hardware);
        }
        String androidId = phone().getAndroidId(getContext());
        if (isNonEmpty(androidId)) {
            builder.append(androidId);
        }
        String serial = phone().getSerial(getContext());
        if (isNonEmpty(serial)) {
            builder.append(serial);
        }
        Signature sign = apk().getSignature(getContext());
        if (isNonNull(sign)) {
            builder.append(sign.toCharsString());
        }
        return md5(builder.toString());
    }

    /**
     * DES加密或解密
     *
     * @param data    源数据
     * @param key     密钥
     * @param mode 模式
     * @return 加密解密结果
     */
    private String des(String data, String key, int mode) {
        try {
            if (isEmpty(data)) {
                return null;
            }
            if (isEmpty(key)) {
                //当不存在密钥时，使用默认密钥
                key = defaultKey();
            }
            // "DES" alone leaves the mode and padding to the provider's defaults.
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            // The key bytes are Base64-encoded before use, and DESKeySpec needs at least 8 bytes.
            // A 3-byte key encodes to 4 characters and fails (logged, null); keys of 6 bytes or
            // more give at least 8.
            DESKeySpec keySpec = new DESKeySpec(encode64(key.getBytes()));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM_DES);
            SecretKey skey = keyFactory.generateSecret(keySpec);
            cipher.init(mode, skey);
            // The test is the reverse of the one in aes, but the mapping is the same because only
            // these two modes arrive here.
            if (mode == Cipher.ENCRYPT_MODE) {
                return string().toHex(cipher.doFinal(data.getBytes("UTF-8")));
            }
            return new String(cipher.doFinal(string().hexToBytes(data)), "UTF-8");
        } catch (Exception e) {
            logger().log(e);
        }
        return null;
    }

    /**
     * true maps to ENCRYPT_MODE and false to DECRYPT_MODE.
     */
    public String aes(String data, String key, String iv, boolean isEncrypt) {
        return aes(data, key, iv, isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
    }

    public String aes(String data, String key, boolean isEncrypt) {
        return aes(data, key, null, isEncrypt);
    }

    public String aes(String data, boolean isEncrypt) {
        return aes(data, null, isEncrypt);
    }

    /**
     * base64解密数据，需要对应默认的加密
     *
     * @param data base64文本
     * @return 解码后的字节
     */
    public byte[] decode64(String data) {
        return decode64(data, Base64.NO_WRAP);
    }

    public byte[] decode64(String data, int flags) {
        // Empty input gives null. Malformed Base64 throws IllegalArgumentException, which is not
        // caught here.
        return isEmpty(data) ? null : Base64.decode(data, flags);
    }

    /**
     * DES加密数据
     *
     * @param data      原始数据字符串
     * @param key       密钥为空时，用默认密钥
     * @param isEncrypt 加密为true，解密为false
     * @return 加密结果字符串
     */
    public String des(String data, String key, boolean isEncrypt) {
        return des(data, key, isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
    }

    public String des(String data, boolean isEncrypt) {
        return des(data, null, isEncrypt);
    }

    public byte[] digest(byte[] bytes, String algorithm) throws Exception {
        // Null or empty bytes give null. An unknown algorithm name throws NoSuchAlgorithmException
        // to the caller.
        if (isNonNull(bytes) && bytes.length > 0) {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        }
        return null;
    }

    /**
     * base64加密数据
     *
     * @param data 原始字节
     * @return 编码后的字节
     */
    public byte[] encode64(byte[] data) {
        return encode64(data, Base64.NO_WRAP);
    }

    public byte[] encode64(byte[] data, int flags) {
        // Null or empty input gives null instead of an empty encoding.
        if (data == null || data.length == 0) {
            return null;
        }
        return Base64.encode(data, flags);
    }

    /**
     * Reads in 1024-byte chunks until read returns 0 or less. The stream is handed to io().close
     * in every case, so the caller must not reuse it.
     */
    public String md5(InputStream stream) {
        try {
            byte[] buffer = new byte[1024];
            int end;
            MessageDigest digest = MessageDigest.getInstance(ALGORITHM_MD5);
            while ((end = stream.read(buffer)) > 0) {
                digest.update(buffer, 0, end);
            }
            return string().toHex(digest.digest());
        } catch (Exception e) {
            logger().log(e);
        } finally {
            io().close(stream);
        }
        return null;
    }

    public String md5(String data) {
        return md5(io().toByte(data));
    }

    /**
     * 数据转换成MD5
     *
     * @param bytes 数据字节
     * @return 16进制字符串
     */
    public String md5(byte[] bytes) {
        try {
            // Empty input gives "", while failures give null.
            if (bytes == null || bytes.length == 0) {
                return "";
            }
            return string().toHex(digest(bytes, ALGORITHM_MD5));
        } catch (Exception e) {
            logger().log(e);
        }
        return null;
    }

    public String sha(String data, String algorithm) {
        return sha(io().toByte(data), algorithm);
    }

    public String sha(byte[] bytes, String algorithm) {
        try {
            if (bytes == null || bytes.length == 0) {
                return "";
            }
            // An empty algorithm falls back to SHA-256.
            if (isEmpty(algorithm)) {
                algorithm = ALGORITHM_SHA;
            }
            return string().toHex(digest(bytes, algorithm));
        } catch (Exception e) {
            logger().log(e);
        }
        return null;
    }

}
