/*
 * Joins its arguments into one debug-level line under the tag "BestKit", unless logging was
 * switched off with setLoggable(false).
 */
package com.ixvoro.android.kit.core;

import android.util.Log;

/**
 * 日志
 */
public class LoggerKit {

    private static final String TAG = "BestKit";
    private boolean loggable = true;

    LoggerKit() {
    }

    public void setLoggable(boolean loggable) {
        this.loggable = loggable;
    }

    public void log(Object... args) {
        if (!loggable || args == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // Throwables print their full stack trace and other values use String.valueOf, so null
            // prints "null"; e.g. log("id", 7) writes "id 7".
            builder.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        Log.d(TAG, builder.toString());
    }

}
