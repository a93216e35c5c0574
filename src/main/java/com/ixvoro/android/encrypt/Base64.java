/*
 * Passes each call unchanged to android.util.Base64, so results, flag meanings and exceptions are
 * those of that class.
 */
package com.ixvoro.android.encrypt;

/**
 * Base64 coding with the flags of android.util.Base64 (0 = DEFAULT, 2 = NO_WRAP).
 */
public class Base64 {

    public static byte[] decode(String str, int flags) {
        // Malformed input, such as bad padding, makes the platform decoder throw
        // IllegalArgumentException.
        return android.util.Base64.decode(str, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
