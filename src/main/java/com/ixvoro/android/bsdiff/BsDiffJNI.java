package com.ixvoro.android.bsdiff;

import android.util.Log;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Applies a bsdiff patch; the work is done by the jbsdiff Java port.
 */
public class BsDiffJNI {

    /** Writes newApk = oldApk + patch. Returns 0 on success, 1 on any failure. */
    public int bspatch(String oldApk, String newApk, String patch) {
        try (OutputStream out = new FileOutputStream(newApk)) {
            Patch.patch(read(oldApk), read(patch), out);
            return 0;
        } catch (Exception e) {
            Log.w("BsDiffJNI", "bspatch failed", e);
            return 1;
        }
    }

    private static byte[] read(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return bytes;
        }
    }
}
