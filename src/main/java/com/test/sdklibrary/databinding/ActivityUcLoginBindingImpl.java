/*
 * Concrete login-screen binding. A static table maps each layout view id to a slot index, and
 * ViewDataBinding.mapBindings fills an array with the views found for those slots. The private
 * constructor then hands the slots to ActivityUcLoginBinding. The layout declares no variables or
 * expressions, so the dirty flag only records that a rebind was requested, and executeBindings
 * just clears it.
 */
package com.test.sdklibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.test.sdklibrary.ResourceIds;

public class ActivityUcLoginBindingImpl extends ActivityUcLoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The values here are the indices read from bindings in the private constructor. Slot 0 holds
     * the root layout, so slots 0 to 9 explain the count of 10 given to mapBindings. Adding a view
     * needs both a new slot and a larger count.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ResourceIds.view_top_bg, 1);
        sViewsWithIds.put(ResourceIds.iv_logo, 2);
        sViewsWithIds.put(ResourceIds.etUserName, 3);
        sViewsWithIds.put(ResourceIds.etPassword, 4);
        sViewsWithIds.put(ResourceIds.cbDisplayPassword, 5);
        sViewsWithIds.put(ResourceIds.btnLogin, 6);
        sViewsWithIds.put(ResourceIds.tv_problem, 7);
        sViewsWithIds.put(ResourceIds.tv_register_uc, 8);
        sViewsWithIds.put(ResourceIds.iv_wechat, 9);
    }

    // views
    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Starts with every bit set. invalidateAll then sets it to 1, and executeBindings clears it to
     * 0.
     */
    private long dirtyFlags = -1;
    public ActivityUcLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the view type at that slot in the layout, or construction throws
     * ClassCastException. Slot 1 is the top background view.
     */
    private ActivityUcLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[6]
            , (CheckBox) bindings[5]
            , (EditText) bindings[4]
            , (EditText) bindings[3]
            , (ImageView) bindings[2]
            , (ImageView) bindings[9]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (View) bindings[1]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root's tag is cleared first; setRootTag then attaches this binding to root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Reads and writes of dirtyFlags share the lock on this, so hasPendingBindings and
        // executeBindings see a consistent value.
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
        // Returns true for any variableId without storing the value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never leads to a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the pending flag; no view is written because the layout has no binding
            // expressions.
            this.dirtyFlags = 0;
        }
    }
}
