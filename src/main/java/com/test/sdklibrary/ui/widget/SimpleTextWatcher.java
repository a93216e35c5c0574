/*
 * Base TextWatcher for subclasses that need only the current text: each onTextChanged call passes
 * the whole text to onTextChange, while the before and after callbacks do nothing.
 */
package com.test.sdklibrary.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports only the new text, once per change.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChange(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    protected abstract void onTextChange(CharSequence s);
}
