/*
 * File-system helpers: an Okio file copy, recursive delete and size, human-readable size text, the
 * MD5 of a file, reading a file into a string, writing streams or bytes to a path, and mapping a
 * File to a Uri through BestProvider. Failures are logged through the inherited logger and
 * returned as false or null. The write overloads funnel into write(path, input, append), which
 * copies through io().write and then closes the input, so callers hand over the stream. md5(File)
 * delegates hashing to cipher().md5.
 */
package com.ixvoro.android.kit.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvoro.android.kit.view.BestProvider;

import okio.BufferedSink;
import okio.Okio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件处理
 */
public class FileKit extends BestKit {

    FileKit() {
    }

    /**
     * 拷贝文件到指定的目标地址
     *
     * @param source 源文件
     * @param target 目标地址，以“/”结尾的是文件夹地址
     * @return 是否拷贝成功
     */
    public boolean copyFile(String source, String target) {
        // An empty source or target returns false before any file access.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return false;
        }
        File srcFile = new File(source);
        if (!srcFile.exists() || !srcFile.isFile()) {
            return false;
        }
        // A target ending in "/" is treated as a directory. For example, source "a.txt" with
        // target "out/" copies to "out/a.txt".
        File targetFile = target.endsWith("/") ? new File(target, srcFile.getName()) : new File(target);
        // An existing target is never overwritten; the attempt is logged and returns false.
        if (targetFile.exists()) {
            logger().log(target + " is exists.");
            return false;
        }
        if (targetFile.getPath().endsWith("/")) {
            targetFile.mkdirs();
        } else if (!targetFile.getParentFile().exists()) {
            targetFile.getParentFile().mkdirs();
        }
        BufferedSink sink = null;
        try {
            // writeAll drains the whole source into the buffered sink. The flush must finish
            // before true is returned.
            sink = Okio.buffer(Okio.sink(targetFile));
            sink.writeAll(Okio.source(srcFile));
            sink.flush();
            return true;
        } catch (Exception e) {
            logger().log(e);
        } finally {
            io().close(sink);
        }
        return false;
    }

    /**
     * Deletes depth-first, children before parents, because a directory is only deleted once
     * empty. The return value reflects only the deletion of the top-level file.
     */
    public boolean delete(File file) {
        if (!exists(file)) {
            return false;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public boolean delete(String path) {
        return isNonEmpty(path) && delete(new File(path));
    }

    public boolean exists(File file) {
        return isNonNull(file) && file.exists();
    }

    public boolean exists(String path) {
        return isNonEmpty(path) && exists(new File(path));
    }

    /**
     * Each step divides by 1024 once the value exceeds 900, so 900 to 1024 already moves up a
     * unit. For example, 1000 B gives 0.98KB, and 150000 B gives about 146.5 KB, printed as
     * "146KB". PB is the largest unit.
     */
    public String formatSize(long byteCount) {
        float size = byteCount;
        String unit = "B";
        if (size > 900) {
            size /= 1024;
            unit = "KB";
        }
        if (size > 900) {
            size /= 1024;
            unit = "MB";
        }
        if (size > 900) {
            size /= 1024;
            unit = "GB";
        }
        if (size > 900) {
            size /= 1024;
            unit = "TB";
        }
        if (size > 900) {
            size /= 1024;
            unit = "PB";
        }
        StringBuilder resultBuffer = new StringBuilder();
        // Values under 100 get two decimals and larger ones none. String.format uses the default
        // locale, so the decimal separator can differ.
        if (size < 1) {
            resultBuffer.append("%.2f");
        } else if (size < 10) {
            resultBuffer.append("%.2f");
        } else if (size < 100) {
            resultBuffer.append("%.2f");
        } else {
            resultBuffer.append("%.0f");
        }
        resultBuffer.append(unit);
        return String.format(resultBuffer.toString(), size);
    }

    /**
     * Sums file lengths recursively; directories contribute only their contents. A missing path,
     * or a directory that cannot be listed, counts as 0.
     */
    public long getFileSize(File f) {
        if (!exists(f)) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        File[] files = f.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            size += getFileSize(file);
        }
        return size;
    }

    public long getFileSize(String path) {
        return getFileSize(new File(path));
    }

    public String getFormatSize(String path) {
        return formatSize(getFileSize(path));
    }

    /**
     * A missing file prints the trace and returns null. cipher().md5 also closes the stream.
     */
    public String md5(File file) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            //读取数据，并计算MD5
            return cipher().md5(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            io().close(is);
        }
        return null;
    }

    public String readFile(String path) {
        return readFile(path, "UTF-8");
    }

    /**
     * 读取文件
     *
     * @param path 文件路径
     * @return 文件内容
     */
    public String readFile(String path, String charsetName) {
        // Returns null when the path or charset is empty, the file is missing, or reading fails
        // (logged with the path).
        if (isNonEmpty(path) && isNonEmpty(charsetName)) {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;
            String result = null;
            try {
                fis = new FileInputStream(file);
                baos = new ByteArrayOutputStream();
                io().write(fis, baos);
                baos.flush();
                // An unsupported charset name throws here, is caught, and leaves result null.
                result = baos.toString(charsetName);
            } catch (Throwable e) {
                logger().log(path, e);
            } finally {
                io().close(fis);
                io().close(baos);
            }
            return result;
        }
        return null;
    }

    public Uri toUri(Context context, File file) {
        return BestProvider.getUriFile(context, file);
    }

    public Uri toUri(File file) {
        return toUri(getContext(), file);
    }

    /**
     * Defaults to overwriting rather than appending.
     */
    public boolean write(String path, InputStream input) {
        return write(path, input, false);
    }

    /**
     * 写入流到文件
     *
     * @param path   文件路径，文件不存在时会创建文件
     * @param input  输入流
     * @param append 非true时，删除原内容
     * @return 是否成功
     */
    public boolean write(String path, InputStream input, boolean append) {
        // Only null is rejected here; an empty path makes FileOutputStream throw, which is logged
        // and returns false.
        if (isNull(path) || isNull(input)) {
            return false;
        }
        boolean isChanged = false;
        FileOutputStream output = null;
        try {
            // append false truncates the file. A missing parent directory makes the write fail and
            // return false.
            output = new FileOutputStream(path, append);
            io().write(input, output);
            output.flush();
            isChanged = true;
        } catch (Exception e) {
            logger().log(e);
        } finally {
            // The input is closed even on failure, so the caller gives up the stream.
            io().close(input);
            io().close(output);
        }
        return isChanged;
    }

    /**
     * 写入字节到文件
     *
     * @param path 文件路径，文件不存在时会创建文件
     * @param data 数据
     * @return 是否成功
     */
    public boolean write(String path, byte[] data) {
        // Null or empty data returns false without opening the file.
        return data != null && data.length > 0 && write(path, io().toStream(data));
    }

}
