package com.parkingwang.keyboard;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.parkingwang.keyboard.engine.KeyboardEngine;
import com.parkingwang.keyboard.view.InputView;

/**
 * Stand-in for the plate keyboard (com.parkingwang.keyboard.PopupKeyboard). The keyboard is the
 * soft input of the attached InputView: every change is reported with whether the plate is
 * complete (7 or more characters); a full plate (8) completes on its own, and the OK key, unless
 * hidden, completes it as typed.
 */
public class PopupKeyboard {
    private final KeyboardInputController controller = new KeyboardInputController();
    private final KeyboardEngine engine = new KeyboardEngine();
    private InputView inputView;

    /**
     * The context is unused; the library builds its own keyboard view from it.
     */
    public PopupKeyboard(Context context) {
    }

    public KeyboardInputController getController() {
        return controller;
    }

    public KeyboardEngine getKeyboardEngine() {
        return engine;
    }

    public void attach(final InputView inputView, Activity activity) {
        this.inputView = inputView;
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                controller.notifyChanged(number, number.length() >= InputView.MIN_LENGTH);
                if (number.length() == InputView.MAX_LENGTH) {
                    controller.notifyCompleted(number, true);
                }
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (engine.isHideOKKey()) {
                    return false;
                }
                controller.notifyCompleted(inputView.getNumber(), false);
                return true;
            }
        });
    }

    /**
     * Hides the system soft input and clears focus; the library instead hides its own keyboard
     * view.
     */
    public void dismiss(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        inputView.clearFocus();
    }
}
