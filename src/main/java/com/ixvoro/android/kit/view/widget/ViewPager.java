/*
 * ViewPager that can ignore swipes, and whose one-argument setCurrentItem follows a stored
 * animation flag. Both flags start true.
 */
package com.ixvoro.android.kit.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动、可关闭切换动画的ViewPager
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    private boolean scrollable = true;
    private boolean smoothScroll = true;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this overload reads the flag; calling setCurrentItem(item, smooth) directly
        // bypasses it.
        setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrollable is off, both touch methods return false. Swipes then never page, while
        // child views still receive their touches.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

}
