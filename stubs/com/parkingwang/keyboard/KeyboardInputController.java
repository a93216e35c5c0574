package com.parkingwang.keyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the plate keyboard's input controller (com.parkingwang.keyboard.
 * KeyboardInputController): passes the attached InputView's changes to its listeners.
 */
public class KeyboardInputController {
    private final List<OnInputChangedListener> listeners = new ArrayList<>();

    public KeyboardInputController addOnInputChangedListener(OnInputChangedListener listener) {
        listeners.add(listener);
        return this;
    }

    void notifyChanged(String number, boolean isCompleted) {
        for (OnInputChangedListener listener : listeners) {
            listener.onChanged(number, isCompleted);
        }
    }

    void notifyCompleted(String number, boolean isAutoCompleted) {
        for (OnInputChangedListener listener : listeners) {
            listener.onCompleted(number, isAutoCompleted);
        }
    }
}
