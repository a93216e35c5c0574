/*
 * Activity-level window and text helpers; each method acts directly on the activity, view or
 * builder it is given and keeps no state.
 */
package com.ixvoro.android.kit.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 界面处理
 */
public class ViewKit {

    ViewKit() {
    }

    public void hideSoftKeybord(Activity activity) {
        // Hiding needs a window token, so when nothing has focus the decor view's token is used
        // instead.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示或隐藏页面的标题栏
     */
    public void setActionBar(Activity activity, boolean show) {
        // Only an AppCompatActivity with a support action bar is affected; any other activity, or
        // a theme without an action bar, makes this a no-op.
        ActionBar actionBar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (actionBar != null) {
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    public void setStatusBarColor(Activity activity, int color) {
        // The status bar colour is only drawn while the window draws system bar backgrounds, so
        // the flag is added first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public void fullscreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void cancelFullscreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 追加指定颜色的文字
     */
    public void appendTextColor(SpannableStringBuilder builder, String text, int color) {
        int start = builder.length();
        builder.append(text);
        // The span covers only the text just appended: with "ab" already present, appending "cd"
        // colours positions 2 to 4, and EXCLUSIVE_EXCLUSIVE keeps later appends uncoloured.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

}
