/*
 * Full-screen overlay holding a centred 60 dp image that shows an animated WaitingDrawable. show
 * attaches the overlay to the hosting Activity's window decor view and starts the animation. hide
 * detaches it from whatever parent it has and stops the animation. Both methods are synchronized
 * on the view instance.
 */
package com.test.sdklibrary.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.test.sdklibrary.ResourceIds;
import com.test.sdklibrary.util.DeviceUtils;

/**
 * @description: 显示一个ImageView的进度条
 **/
public class WaitingView extends RelativeLayout {

    private ImageView spinnerView = null;
    private WaitingDrawable drawable;
    /**
     * WaitingView
     * @param context
     */
    public WaitingView(Context context) {
        super(context);
        drawable = new WaitingDrawable();
        // A 10 dp inset and a 5 dp stroke, replacing the drawable's 6 dp default stroke width.
        drawable.setInset(DeviceUtils.dpToPx(10f));
        drawable.setStrokeWidth(DeviceUtils.dpToPx(5f));
        drawable.setColor(Color.parseColor("#f47e56"));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 如果clickable为false, 会触发父级点击事件
        setClickable(true);

        spinnerView = new ImageView(context);
        LayoutParams lp = new LayoutParams(DeviceUtils.dpToPx(60f), DeviceUtils.dpToPx(60f));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinnerView.setLayoutParams(lp);
        spinnerView.setBackgroundResource(ResourceIds.view_waiting_bg);
        spinnerView.setImageDrawable(drawable);
        addView(spinnerView);
    }

    /**
     * 显示
     */
    public synchronized void show(){
        // Having a parent means the overlay is already shown, so a repeated show neither adds it
        // twice nor restarts the spinner.
        if(getParent() != null){
            return;
        }
        // Without an Activity context, show does nothing: the view is not attached and the
        // animation does not start.
        if (getContext() instanceof Activity){
            ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decorView.addView(this);
            drawable.start();
        }
    }

    /**
     * 隐藏
     */
    public synchronized void hide(){
        ViewGroup decorView = (ViewGroup) getParent();
        if(decorView != null) {
            decorView.removeView(this);
        }
        // Stops the drawable even when the view had no parent.
        drawable.stop();
    }
}
