/*
 * Small stream helpers: quiet closing, UTF-8 conversion and a buffered copy loop.
 */
package com.ixvoro.android.kit.core;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 流处理
 */
public class IoKit {

    IoKit() {
    }

    public void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // An IOException from close is swallowed, and a null argument is skipped.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public byte[] toByte(String data) {
        return data == null ? null : data.getBytes(StandardCharsets.UTF_8);
    }

    public InputStream toStream(byte[] data) {
        return new ByteArrayInputStream(data);
    }

    public void write(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // Copies in 8 KB blocks until read returns -1; neither stream is flushed or closed here,
        // which stays with the caller.
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
    }

}
