package com.ixvoro.android.vehicle.view.widget;

import android.text.Editable;
import android.text.TextWatcher;

import g.i.b.ParamChecks;

/**
 * TEXT变化的监听.
 */
public abstract class TextListener implements TextWatcher {
    /**
     * Subclasses receive only the new text; the three TextWatcher callbacks null-check their
     * arguments, and only this variant gets forwarded.
     */
    protected abstract void onTextChanged(CharSequence charSequence);

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        ParamChecks.checkNotNull(charSequence, "charSequence");
        onTextChanged(charSequence);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        ParamChecks.checkNotNull(charSequence, "charSequence");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        ParamChecks.checkNotNull(editable, "editable");
    }
}
