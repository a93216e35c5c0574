/*
 * Concrete site-list binding. A static table maps six view ids to slots 1 to 6, and mapBindings
 * fills a seven-slot array with slot 0 as the root LinearLayout. The constructor casts each slot
 * and passes it to ActivityUcSiteListBinding. There are no variables or expressions, so rebinding
 * only sets and clears a pending flag.
 */
package com.test.sdklibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.test.sdklibrary.ResourceIds;

public class ActivityUcSiteListBindingImpl extends ActivityUcSiteListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 6 plus root slot 0 give the count of 7 passed to mapBindings. Each slot number
     * must match the index cast in the private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ResourceIds.toolbar, 1);
        sViewsWithIds.put(ResourceIds.tv_user_name, 2);
        sViewsWithIds.put(ResourceIds.ll_choose_system, 3);
        // The recycleView id reaches the siteRecyclerView field through slot 4.
        sViewsWithIds.put(ResourceIds.recycleView, 4);
        sViewsWithIds.put(ResourceIds.btnChoose, 5);
        sViewsWithIds.put(ResourceIds.ll_no_system, 6);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Starts with all bits set, becomes 1 in invalidateAll and 0 after executeBindings.
     */
    private long dirtyFlags = -1;
    public ActivityUcSiteListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityUcSiteListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read out of numeric order (5, 3, 6, 4, 1, 2) to fit the base constructor's
        // parameter order. A wrong pairing throws ClassCastException, or silently swaps two views
        // of the same type.
        super(bindingComponent, root, 0
            , (Button) bindings[5]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[6]
            , (RecyclerView) bindings[4]
            , (Toolbar) bindings[1]
            , (TextView) bindings[2]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag so setRootTag can attach this binding to root.
        this.rootLayout.setTag(null);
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
            // Returns true for any id; no variable is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The only work a rebind does is reset the pending flag.
            this.dirtyFlags = 0;
        }
    }
}
