package com.parkingwang.keyboard.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the plate keyboard's plate field (com.parkingwang.keyboard.view.InputView): holds a
 * plate number of up to 8 characters (7 for a normal plate, 8 for a new-energy one), upper case,
 * typed in directly.
 */
public class InputView extends EditText {
    public static final int MIN_LENGTH = 7;
    public static final int MAX_LENGTH = 8;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(MAX_LENGTH)});
    }

    public String getNumber() {
        return getText().toString();
    }

    public void updateNumber(String number) {
        setText(number);
        setSelection(length());
    }
}
