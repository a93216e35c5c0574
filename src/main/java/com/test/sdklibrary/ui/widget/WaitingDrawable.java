/*
 * Indeterminate spinner drawable: three overlapping round-capped arcs of one colour at different
 * alpha levels chase each other while the whole canvas rotates. A repeating 1200 ms animator calls
 * updateArcs on every frame. In the first half of each cycle the arc's leading angle advances up
 * to 288 degrees and the arcs grow; in the second half the starting angle catches up and the arcs
 * shrink. On each repeat the angles reached become the bases for the next cycle, and a five-step
 * counter adds to the rotation. start resets the angles before the animator runs, and stop cancels
 * it.
 */
package com.test.sdklibrary.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.test.sdklibrary.util.DeviceUtils;

/**
 * @description: 自定义WaitingDrawable
 **/
public class WaitingDrawable extends Drawable implements Animatable {
    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    private Rect bounds;
    /**
     * Reused by every draw call, so no RectF is allocated per frame.
     */
    private final RectF arcRect = new RectF();

    /**
     * Every arc begins at startAngle. endAngle runs ahead in the first half and startAngle catches
     * up in the second, so the gap between them sets the sweeps.
     */
    private float startAngle;
    private float endAngle;
    private float sweepMain;
    private float sweepMid;
    private float sweepTail;

    /**
     * Counts completed repeats modulo 5 and is held as a float, so cycle / 5 in updateArcs keeps
     * its fraction.
     */
    private float cycle;
    private float rotation;
    private Paint paint;
    private ValueAnimator animator;

    /**
     * Start and end angles captured at the last repeat; each half of a cycle adds up to 288
     * degrees to one of them.
     */
    private float baseStart;
    private float baseEnd;

    /**
     * color keeps the value passed to setColor; the three drawing colours share its RGB and differ
     * only in alpha.
     */
    private int color;
    private int dimmedColor;
    private int lightenedColor;
    private int baseColor;

    /**
     * Pixels removed from each side of the bounds before the arc rectangle is used.
     */
    private int inset;

    /**
     * setColor only sets the colour fields, so initPaint can call it before the Paint object
     * exists.
     */
    public WaitingDrawable(){
        initAnimator();
        initPaint();
    }

    private void initPaint() {
        setColor(Color.WHITE);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DeviceUtils.dpToPx(6f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    // Sets up an endlessly repeating animator that updates the arcs on every frame
    // and advances the rotation cycle on every repeat.
    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                updateArcs((Float) animation.getAnimatedValue());
                invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animator) {
                super.onAnimationRepeat(animator);
                // Captures the angles reached as the bases for the next cycle; the next frame
                // recomputes endAngle from baseEnd.
                commitAngles();
                endAngle = startAngle;
                // Wraps after five cycles. Rotation then drops to 0, which points the same way as
                // the 1080 degrees (three full turns) reached at the end of cycle 4, so there is
                // no jump.
                cycle = (cycle+1) % 5;
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // Each start begins the rotation from cycle 0.
                cycle = 0;
            }
        });
        animator.setDuration(1200);
    }

    /**
     * Bases and angles go back to 0 so a restart begins from a collapsed arc, and the sweeps start
     * at a tiny 0.1 rather than 0.
     */
    private void resetAngles(){
        baseStart = 0;
        baseEnd = 0;
        startAngle = 0;
        endAngle = 0;
        sweepMain = 0.1f;
        sweepMid = 0.1f;
        sweepTail = 0.1f;
    }

    /**
     * Keeps RGB and divides alpha by 3 with integer division, so opaque 255 becomes 85; the mask
     * after the shift discards sign extension.
     */
    private int dimColor(int color) {
        int alpha = (color >> 24) & 0xFF;
        alpha = alpha / 3;

        return alpha << 24 | (0x00FFFFFF & color);
    }

    private void commitAngles() {
        baseStart = startAngle;
        baseEnd = endAngle;
    }

    /**
     * Keeps two thirds of the alpha with integer maths, so 255 becomes 170.
     */
    private int lightenColor(int color) {
        int alpha = (color >> 24) & 0xFF;
        alpha = alpha * 2 / 3;

        return alpha << 24 | (0x00FFFFFF & color);
    }

    /**
     * updateArcs
     * @param fraction float
     */
    public void updateArcs(float fraction) {
        // First half: fraction 0 to 0.5 is rescaled to 0..1 and eased, and only endAngle moves, to
        // at most 288 degrees past baseEnd.
        if (fraction <= 0.5f) {
            float rawFraction = fraction / 0.5f;
            endAngle = baseEnd + 288 * fastOutSlowInInterpolator.getInterpolation(rawFraction);

            // Gaps of 0.1 degree or less become +0.1, which gives a minimal sweep instead of zero.
            float delta = Math.abs(startAngle - endAngle) > 0.1f ? startAngle - endAngle : 0.1f;
            float maxSweep = 288;
            float sweepScaler = Math.abs(delta) / maxSweep;
            // Between 0 and 1, decelerate minus linear is positive and accelerate minus linear is
            // negative, and both are zero at the ends. With the default factors, a scaler of 0.5
            // gives 0.25 and -0.25.
            float sweepInterpolationHi = decelerateInterpolator.getInterpolation(sweepScaler) - linearInterpolator.getInterpolation(sweepScaler);
            float sweepInterpolationLow = accelerateInterpolator.getInterpolation(sweepScaler) - linearInterpolator.getInterpolation(sweepScaler);
            // The sweeps are positive because delta is negative here. For a 144 degree gap the
            // scaler is 0.5, giving main 180, mid 126 and tail 67.5; at the full 288 gap they are
            // 288, 252 and 180.
            sweepMain = (1 + sweepInterpolationHi) * -delta;
            sweepMid = 0.875f * -delta;
            sweepTail = 0.625f * (1 + sweepInterpolationLow) * -delta;
        }
        // Second half: endAngle stays where it is and startAngle advances up to 288 degrees from
        // baseStart, closing the gap.
        if (fraction > 0.5f) {
            float rawFraction = (fraction - 0.5f) / 0.5f;
            startAngle = baseStart + 288 * fastOutSlowInInterpolator.getInterpolation(rawFraction);
            float delta = Math.abs(startAngle - endAngle) > 0.1f ? startAngle - endAngle : 0.1f;
            float maxSweep = 288;
            float sweepScaler = Math.abs(delta) / maxSweep;
            // As the gap shrinks, the arcs drop out longest first. Above 252 degrees main spans
            // the gap while mid and tail hold 252 and 180; above 180 main shrinks to 0.1 and mid
            // spans the gap; below that only tail spans it.
            if(sweepScaler > 7f/8f){
                sweepMain = -delta;
                sweepMid = maxSweep * 7/8f;
                sweepTail = maxSweep * 5/8f;
            }else if(sweepScaler > 5f/8f){
                sweepMain = 0.1f;
                sweepMid = -delta;
                sweepTail = maxSweep * 5/8f;
            } else {
                sweepMain = 0.1f;
                sweepMid = 0.1f;
                sweepTail = -delta;
            }
        }

        // cycle / 5 * 1080 equals cycle * 216, and fraction adds up to another 216, so rotation
        // climbs 216 degrees per cycle. For example, cycle 2 at fraction 0.5 gives 432 + 108 =
        // 540.
        rotation = (fraction * 360 * 3/5) + (cycle / 5 * 360 * 3);
    }

    /**
     * setColor
     * @param newColor int
     */
    public void setColor(@ColorInt int newColor) {
        // All three drawing colours are derived from newColor, and the change shows at the next
        // draw.
        color = newColor;
        dimmedColor = dimColor(color);
        lightenedColor = lightenColor(color);
        baseColor = color;
    }

    public void setInset(int newInset){
        inset = newInset;
    }
    public void setStrokeWidth(int newStroke) {
        // Replaces the 6 dp default set in initPaint, and uses the Paint the constructor has
        // already created.
        paint.setStrokeWidth(newStroke);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        bounds = getBounds();
        int saveCount = canvas.save();
        // Rotates about the centre of the bounds; restoreToCount undoes it, so later drawing on
        // the canvas is not rotated.
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        RectF arc = this.arcRect;
        arc.set(bounds);
        arc.inset(inset, inset);

        // All three arcs start at startAngle and each is painted over the one before. The dimmest
        // arc shows only beyond the mid arc, and the full-colour segment lies next to startAngle.
        paint.setColor(dimmedColor);
        canvas.drawArc(arc, startAngle, sweepMain, false, paint);

        paint.setColor(lightenedColor);
        canvas.drawArc(arc, startAngle, sweepMid, false, paint);

        paint.setColor(baseColor);
        canvas.drawArc(arc, startAngle, sweepTail, false, paint);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Translucent because only the arc pixels are painted and two of the colours have reduced
        // alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Resetting first means a restart does not resume from the old position; onAnimationStart
        // then sets cycle to 0.
        resetAngles();
        animator.start();
    }

    @Override
    public void stop() {
        // cancel stops the frame updates and leaves the last angles in place until the next start.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
