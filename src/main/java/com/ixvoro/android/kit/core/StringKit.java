/*
 * Null-tolerant string helpers and a lower-case hex codec built on the HEX table.
 */
package com.ixvoro.android.kit.core;

import android.text.TextUtils;

/**
 * 字符串处理
 */
public class StringKit {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    StringKit() {
    }

    public String toNonNull(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public boolean isNonEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign extension of the shift: byte 0xf3 (-13) >> 4 is -1, and &
            // 0x0f gives 15, so "f3" comes out.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    public byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // The length is halved by integer division, so an odd trailing character is ignored: "abc"
        // gives the single byte 0xab; a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

}
