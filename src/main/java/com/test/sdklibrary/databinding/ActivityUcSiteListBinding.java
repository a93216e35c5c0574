/*
 * Abstract binding for the site-list screen. It exposes the choose button, two LinearLayouts, the
 * site recycler view, the toolbar and the user-name text as public final views.
 * ActivityUcSiteListBindingImpl resolves them from the layout and hands them over through the
 * protected constructor.
 */
package com.test.sdklibrary.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityUcSiteListBinding extends ViewDataBinding {

    @NonNull
    public final Button chooseButton;
    @NonNull
    public final LinearLayout chooseSystemLayout;
    @NonNull
    public final LinearLayout noSystemLayout;
    @NonNull
    public final RecyclerView siteRecyclerView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView userNameTextView;

    /**
     * Parameter order must match the order in which ActivityUcSiteListBindingImpl passes its cast
     * slots; _localFieldCount goes to ViewDataBinding unchanged.
     */
    protected ActivityUcSiteListBinding(Object _bindingComponent, View _root, int _localFieldCount, Button chooseButton, LinearLayout chooseSystemLayout, LinearLayout noSystemLayout, RecyclerView siteRecyclerView, Toolbar toolbar, TextView userNameTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chooseButton = chooseButton;
        this.chooseSystemLayout = chooseSystemLayout;
        this.noSystemLayout = noSystemLayout;
        this.siteRecyclerView = siteRecyclerView;
        this.toolbar = toolbar;
        this.userNameTextView = userNameTextView;
    }
}
