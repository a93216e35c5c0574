/*
 * RecyclerView subclass that can be inflated from XML through its two-argument constructor. It
 * adds a helper that sets a vertical linear layout and, if asked, a vertical divider.
 */
package com.ixvoro.android.kit.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 可自行配置为纵向列表的RecyclerView
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configRecyclerView() {
        configRecyclerView(false);
    }

    /**
     * 纵向列表，divider为true时加分割线
     */
    public void configRecyclerView(boolean divider) {
        // Each call sets a new layout manager, replacing any earlier one.
        setLayoutManager(new LinearLayoutManager(getContext()));
        if (divider) {
            addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
    }

}
