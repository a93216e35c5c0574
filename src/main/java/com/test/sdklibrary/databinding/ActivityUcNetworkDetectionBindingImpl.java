/*
 * Concrete binding for the network-detection screen, built like the other bindings here. It uses a
 * static id-to-slot table and lets mapBindings fill a four-slot array. It then passes the recycler
 * view, toolbar and refresh text to ActivityUcNetworkDetectionBinding. With no variables or
 * expressions, its rebind cycle only sets and clears a pending flag.
 */
package com.test.sdklibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.test.sdklibrary.ResourceIds;

public class ActivityUcNetworkDetectionBindingImpl extends ActivityUcNetworkDetectionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 3 here, plus slot 0 for the root, give the count of 4 passed to mapBindings. A
     * new view id needs both a new slot and a larger count.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ResourceIds.toolbar, 1);
        sViewsWithIds.put(ResourceIds.tv_refresh, 2);
        sViewsWithIds.put(ResourceIds.recyclerView, 3);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * All bits set until invalidateAll stores 1; executeBindings clears it to 0, and
     * hasPendingBindings reports any non-zero value.
     */
    private long dirtyFlags = -1;
    public ActivityUcNetworkDetectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityUcNetworkDetectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes the recycler view, toolbar and refresh text in that order,
        // read from slots 3, 1 and 2.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[3]
            , (Toolbar) bindings[1]
            , (TextView) bindings[2]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view after the root's own tag has been cleared.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns true for any id without keeping the variable.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is written to views, so a rebind only resets the flag to 0.
            this.dirtyFlags = 0;
        }
    }
}
