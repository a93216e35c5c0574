/*
 * Streams the file through an MD5 digest in 8 KB chunks, so the whole file is never held in
 * memory, then renders the 16-byte digest as hex.
 */
package com.ixvoro.android.bsdiff;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Checksum {

    /** Lower-case hex MD5 of the file's bytes. */
    public static String getMD5Checksum(String filePath) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream input = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two zero-padded digits: 0x0a gives "0a", so the result is always
            // 32 characters long.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
