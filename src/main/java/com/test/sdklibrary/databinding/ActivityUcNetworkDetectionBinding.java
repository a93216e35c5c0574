/*
 * Abstract data binding for the route check layout, holding its list, toolbar and start button as
 * final fields. The constructor stores the three views after passing the binding component, root
 * view and local field count on to ViewDataBinding.
 */
package com.test.sdklibrary.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of the route check layout; every field is non-null once constructed.
 */
public abstract class ActivityUcNetworkDetectionBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView startButton;

    protected ActivityUcNetworkDetectionBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, Toolbar toolbar, TextView startButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.startButton = startButton;
    }
}
