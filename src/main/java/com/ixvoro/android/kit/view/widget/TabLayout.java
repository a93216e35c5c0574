/*
 * Material TabLayout subclass that adds nothing beyond the constructor used for layout inflation.
 */
package com.ixvoro.android.kit.view.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签栏
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
