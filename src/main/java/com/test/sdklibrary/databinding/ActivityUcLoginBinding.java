/*
 * Abstract data-binding holder for the login screen. It exposes the screen's button, check box,
 * two text fields, two images and two text links as public final fields, so callers reach views
 * without looking them up. ActivityUcLoginBindingImpl finds these views in the inflated layout and
 * passes them in through the protected constructor.
 */
package com.test.sdklibrary.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityUcLoginBinding extends ViewDataBinding {

    @NonNull
    public final Button loginButton;
    @NonNull
    public final CheckBox displayPasswordCheckBox;
    @NonNull
    public final EditText passwordEditText;
    @NonNull
    public final EditText userNameEditText;
    @NonNull
    public final ImageView logoImageView;
    @NonNull
    public final ImageView wechatImageView;
    @NonNull
    public final TextView problemTextView;
    @NonNull
    public final TextView registerTextView;

    /**
     * ActivityUcLoginBindingImpl passes views cast from its slot array in exactly this parameter
     * order, so reordering parameters here needs the same change there. _localFieldCount goes to
     * ViewDataBinding unchanged.
     */
    protected ActivityUcLoginBinding(Object _bindingComponent, View _root, int _localFieldCount, Button loginButton, CheckBox displayPasswordCheckBox, EditText passwordEditText, EditText userNameEditText, ImageView logoImageView, ImageView wechatImageView, TextView problemTextView, TextView registerTextView, View topBg) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loginButton = loginButton;
        this.displayPasswordCheckBox = displayPasswordCheckBox;
        this.passwordEditText = passwordEditText;
        this.userNameEditText = userNameEditText;
        this.logoImageView = logoImageView;
        this.wechatImageView = wechatImageView;
        this.problemTextView = problemTextView;
        this.registerTextView = registerTextView;
    }
}
