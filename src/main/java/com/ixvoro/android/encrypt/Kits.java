/*
 * Static helpers for Base64 text conversion, hex and long byte conversion, stream copying, file
 * reading and writing, and building a device-bound key string. The Base64 text wrappers turn any
 * exception into null. readFile and writeFile both run their data through copy and then close.
 * createKey joins the hardware name, ANDROID_ID, the reflected Build.SERIAL and the first signing
 * signature plus package name, and skips any part that cannot be read. Every member is static and
 * no mutable state is shared.
 */
package com.ixvoro.android.encrypt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * 工具类
 */
public class Kits {

    /**
     * Digit table: bytesToHex indexes it by nibble value and hexToBytes searches it with indexOf.
     * Because it is upper case, hexToBytes upper-cases its input first.
     */
    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Chunk size that copy asks for on each read.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Charset name passed to String, getBytes and ByteArrayOutputStream.toString.
     */
    private static final String UTF_8 = "UTF-8";

    /**
     * Base64解码为字节
     *
     * @param data Base64加密文本
     * @return 解码后的bytes
     */
    public static byte[] base64Decode(String data) {
        // Uses NO_WRAP, while the UTF8 decode overloads default to DEFAULT. Unlike those
        // overloads, this one does not catch failures.
        return Base64.decode(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Base64解码为字符串
     *
     * @param data Base64加密文本
     * @return 解码后的utf8文本
     */
    public static String base64DecodeUTF8(String data) {
        return base64DecodeUTF8(data, android.util.Base64.DEFAULT);
    }

    /**
     * Base64解码为字符串
     *
     * @param data  Base64加密文本，utf8编码
     * @param flags Base64设置
     * @return 解码后的utf8文本
     */
    public static String base64DecodeUTF8(String data, int flags) {
        try {
            // Any exception here, including a decode failure, is caught below and returned as
            // null.
            return new String(Base64.decode(data, flags), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64解码为字符串
     *
     * @param data Base64加密字节
     * @return 解码后utf8文本
     */
    public static String base64DecodeUTF8(byte[] data) {
        return base64DecodeUTF8(data, android.util.Base64.DEFAULT);
    }

    /**
     * Base64解码为字符串
     *
     * @param data  Base64加密字节
     * @param flags Base64设置
     * @return 解码后utf8文本
     */
    public static String base64DecodeUTF8(byte[] data, int flags) {
        try {
            return new String(Base64.decode(data, flags), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 加密为Base64字节
     *
     * @param data 原始字节
     * @return Base64加密文本，且不自动换行
     */
    public static String base64Encode(byte[] data) {
        // Passes NO_WRAP, unlike the DEFAULT flags used by the base64EncodeUTF8 overloads.
        return Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * 加密为Base64字符串
     *
     * @param data 原始utf8文本
     * @return Base64加密文本，utf8编码
     */
    public static String base64EncodeUTF8(String data) {
        return base64EncodeUTF8(data, android.util.Base64.DEFAULT);
    }

    /**
     * 加密为Base64字符串
     *
     * @param data  原始utf8文本
     * @param flags Base64设置
     * @return Base64加密文本，utf8编码
     */
    public static String base64EncodeUTF8(String data, int flags) {
        try {
            // A null data makes getBytes throw NullPointerException, which the catch turns into
            // null.
            return new String(Base64.encode(data.getBytes(UTF_8), flags), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 加密为Base64字符串
     *
     * @param data 原始utf8字节
     * @return Base64加密文本，utf8编码
     */
    public static String base64EncodeUTF8(byte[] data) {
        return base64EncodeUTF8(data, android.util.Base64.DEFAULT);
    }

    /**
     * 加密为Base64字符串
     *
     * @param data  原始utf8字节
     * @param flags Base64设置
     * @return Base64加密文本，utf8编码
     */
    public static String base64EncodeUTF8(byte[] data, int flags) {
        try {
            return new String(Base64.encode(data, flags), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 字节转大写的16进制字符串
     *
     * @param bytes 字节
     * @return 转换后的字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // Null and empty input both return null, not an empty string.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (final byte aByte : bytes) {
            // Masking with 0xF0 after sign extension keeps the index in 0..15. For example, byte
            // -1 (0xFF) gives indices 15 and 15 and appends "FF".
            hex.append(HEXES.charAt((aByte & 0xF0) >> 4));
            hex.append(HEXES.charAt((aByte & 0x0F)));
        }
        return hex.toString();
    }

    /**
     * Needs exactly Long.BYTES (8) bytes, read big-endian, which makes it the inverse of
     * longToBytes. For example, seven zero bytes followed by 1 give 1L.
     */
    public static long bytesToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.put(bytes);
        // flip sets the limit to the bytes written and rewinds to 0 so getLong reads from the
        // start. With fewer than 8 bytes, getLong throws BufferUnderflowException.
        buffer.flip();
        return buffer.getLong();
    }

    /**
     * 关闭资源，忽略异常
     *
     * @param closeable 可关闭资源
     */
    public static void close(Closeable... closeable) {
        // A null array returns at once and null elements are skipped. Any exception from close is
        // swallowed.
        if (closeable == null) {
            return;
        }
        try {
            for (Closeable c : closeable) {
                if (c != null) c.close();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Neither stream is closed here; the caller owns both. The loop ends when read returns -1 at
     * end of stream, or returns 0.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = input.read(buffer, 0, BUFFER_SIZE)) > 0) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The parts are appended in a fixed order and unreadable ones are left out. The result can
     * therefore be an empty string, and it changes whenever one of the sources becomes available
     * or unavailable.
     */
    public static String createKey(Context context) {
        StringBuilder builder = new StringBuilder();
        String hardware = Build.HARDWARE;
        if (!isEmpty(hardware)) {
            builder.append(hardware);
        }
        String deviceId = getDeviceId(context);
        if (!isEmpty(deviceId)) {
            builder.append(deviceId);
        }
        String serialNumber = getDeviceSerialNumber();
        if (!isEmpty(serialNumber)) {
            builder.append(serialNumber);
        }
        String packageAndSign = getSignaturePackageName(context);
        if (packageAndSign != null) {
            builder.append(packageAndSign);
        }
        return builder.toString();
    }

    /**
     * Differing lengths return false at once; otherwise every byte is visited, wherever the first
     * mismatch is. Null arrays throw NullPointerException.
     */
    public static boolean equals(byte[] src, byte[] dst) {
        if (src.length != dst.length)
            return false;
        int result = 0;
        for (int i = 0; i < src.length; i++) {
            // XOR is zero only for equal bytes, and OR keeps any set bit. A single mismatch
            // therefore leaves result nonzero.
            result |= src[i] ^ dst[i];
        }
        return result == 0;
    }

    private static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String getDeviceSerialNumber() {
        try {
            // Reads the static SERIAL field by reflection, so get takes null as the receiver. Any
            // failure prints the trace and yields null.
            return (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String getSignaturePackageName(Context context) {
        try {
            String pgName = context.getPackageName();
            // GET_SIGNATURES is requested so that pgInfo.signatures is filled in.
            PackageInfo pgInfo = context.getPackageManager().getPackageInfo(pgName, PackageManager.GET_SIGNATURES);
            if (pgInfo != null && pgInfo.signatures != null && pgInfo.signatures.length != 0) {
                Signature signs = pgInfo.signatures[0];
                // Only the first signature is used, with the package name appended after its
                // character form.
                return signs.toCharsString().concat(pgName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取错误栈详情，网络地址无法解析时返回空字符串
     *
     * @param throwable 抛出异常
     */
    public static String getStackTraceString(Throwable throwable) {
        // Null input gives an empty string.
        if (throwable == null) return "";
        Throwable tr = throwable;
        while (tr != null) {
            // Checks the whole cause chain. An UnknownHostException at any depth suppresses the
            // trace.
            if (tr instanceof UnknownHostException) {
                return "";
            }
            tr = tr.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the original throwable, so the output includes its causes.
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param data 字符串
     * @return 转换后的字节数组
     */
    public static byte[] hexToBytes(String data) {
        if (isEmpty(data)) {
            return null;
        }
        // Upper-casing lets lower-case digits match HEXES.
        data = data.toUpperCase();
        // Integer division drops a trailing odd character, so "ABC" yields one byte.
        int byteLength = data.length() / 2;
        char[] hexChars = data.toCharArray();
        byte[] byteData = new byte[byteLength];
        for (int pos = 0; pos < byteLength; pos++) {
            // For example, "1a" becomes "1A", giving 1 << 4 | 10 = 26.
            byteData[pos] = (byte) (HEXES.indexOf(hexChars[pos * 2]) << 4 | HEXES.indexOf(hexChars[pos * 2 + 1]));
        }
        return byteData;
    }


    public static boolean isEmpty(String data) {
        return data == null || data.isEmpty();
    }

    /**
     * Writes the value as 8 big-endian bytes, the layout bytesToLong reads back.
     */
    public static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * 空字符串转换
     *
     * @param str 原字符串
     * @return str为null时，就为""
     */
    public static String nonNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * 读取文件
     *
     * @param path 文件路径
     * @return 文件内容
     */
    public static String readFile(String path) {
        try {
            // Returns null for an empty path, a missing file, or any Throwable while reading.
            if (path == null || path.length() == 0) {
                return null;
            }
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                copy(in, baos);
            } finally {
                // The streams are closed before toString. Closing a ByteArrayOutputStream has no
                // effect, so its contents stay readable.
                close(in, baos);
            }
            return baos.toString(UTF_8);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写入内容到文件
     *
     * @param path 文件路径这个路径下，如果文件不存在则会创建文件。
     * @param data 结果数据
     */
    public static boolean writeFile(String path, String data) {
        try {
            // A null data throws NullPointerException here, which is caught and returns false.
            InputStream in = new ByteArrayInputStream(data.getBytes(UTF_8));
            // append false truncates an existing file, and a missing file is created. A missing
            // parent directory makes this throw, and the method returns false.
            OutputStream out = new FileOutputStream(path, false);
            try {
                copy(in, out);
            } finally {
                close(in, out);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

}
