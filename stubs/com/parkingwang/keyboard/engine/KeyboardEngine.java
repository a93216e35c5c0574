package com.parkingwang.keyboard.engine;

/**
 * Stand-in for the plate keyboard's layout engine (com.parkingwang.keyboard.engine.KeyboardEngine):
 * whether the keyboard has an OK key.
 */
public class KeyboardEngine {
    private boolean hideOKKey;

    public void setHideOKKey(boolean hideOKKey) {
        this.hideOKKey = hideOKKey;
    }

    public boolean isHideOKKey() {
        return hideOKKey;
    }
}
