/*
 * Makes a seek bar that only reacts to touches near its thumb. Touches more than 10 px to either
 * side of the thumb are refused, and a lift there still calls the stored listener's
 * onStopTrackingTouch, so the owner hears the release.
 */
package com.ixvoro.android.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerifySeekBar extends AppCompatSeekBar {
    private SeekBar.OnSeekBarChangeListener listener;

    public VerifySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        // Kept so dispatchTouchEvent can call it for touches the superclass never receives.
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int thumbStart = this.getThumb().getBounds().left;
        int thumbEnd = this.getThumb().getBounds().right;
        int x = (int) event.getX();
        if (event.getAction() != MotionEvent.ACTION_CANCEL) {
            // With thumb bounds 100 to 140, x from 90 to 150 is passed on and anything outside is
            // refused.
            if (x < thumbStart - 10 || x > thumbEnd + 10) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }

                }
                return false;
            } else {
                return super.dispatchTouchEvent(event);
            }
        } else {
            // Cancel events always go to the superclass, wherever they land.
            return super.dispatchTouchEvent(event);
        }
    }
}
