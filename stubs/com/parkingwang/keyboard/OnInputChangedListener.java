package com.parkingwang.keyboard;

/** Stand-in for the plate keyboard's input callback (com.parkingwang.keyboard.OnInputChangedListener). */
public interface OnInputChangedListener {
    void onChanged(String number, boolean isCompleted);

    void onCompleted(String number, boolean isAutoCompleted);
}
