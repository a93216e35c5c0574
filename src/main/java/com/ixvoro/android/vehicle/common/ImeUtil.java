/*
 * Shows or hides the soft keyboard for a view after a short delay on a Handler. A null view is
 * ignored.
 */
package com.ixvoro.android.vehicle.common;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class ImeUtil {

    /**
     * 隐藏软键盘
     */
    public static void hideSoftMethod(final View root) {
        if (root == null) {
            return;
        }
        final InputMethodManager imManager = ((InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        // A no-argument Handler binds to the calling thread's Looper, so this must be called from
        // a thread that has one, normally the main thread. The hide runs 300 ms later.
        new Handler().postDelayed(() -> {
            if (imManager != null) {
                imManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
            }
        }, 300);
    }

    /**
     * 弹出输入法键盘
     */
    public static void popSoftMethod(final View root) {
        if (root == null) {
            return;
        }
        // Focus is requested at once, and the keyboard is shown 500 ms later for the same view.
        root.requestFocus();
        final InputMethodManager imManager = ((InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        new Handler().postDelayed(() -> {
            if (imManager != null) {
                imManager.showSoftInput(root, 0);
            }
        }, 500);
    }
}
