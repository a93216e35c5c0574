/*
 * Turns TextWatcher into one abstract callback: subclasses implement onTextChanged(CharSequence),
 * which the four-argument onTextChanged calls after a non-null check, while the before and after
 * callbacks only check their argument.
 */
package com.ixvoro.android.vehicle.view.widget;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.internal.Intrinsics;

/**
 * TEXT变化的监听.
 */
public abstract class TextListener implements TextWatcher {
    protected abstract void onTextChanged(CharSequence charSequence);

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Throws on a null sequence before the subclass ever sees it.
        Intrinsics.checkNotNullParameter(charSequence, "charSequence");
        onTextChanged(charSequence);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        Intrinsics.checkNotNullParameter(charSequence, "charSequence");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Intrinsics.checkNotNullParameter(editable, "editable");
    }
}
