/*
 * Base fragment on BestFragment that adds a double-click guard, a styled options picker, a
 * camera-permission wrapper that toasts on refusal and a toast overload that can vibrate. On
 * creation each instance observes appManager().mainData, and when that carries
 * EVENT_APP_TOKEN_ERROR it clears the value and passes itself to tokenError.
 */
package com.ixvoro.android.vehicle.view.fragment.base

import android.graphics.Color
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.ixvoro.android.kit.view.BestFragment
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.EVENT_APP_TOKEN_ERROR
import com.ixvoro.android.vehicle.common.appManager

open class ViewFragment : BestFragment() {
    /**
     * Updated only by clicks not counted as double, so the window is measured from the last
     * accepted click.
     */
    private var lastClickTime = 0L

    fun exit() {
        finishAll()
    }

    open fun isDoubleClick(): Boolean {
        val curClickTime = System.currentTimeMillis()
        val duration = curClickTime - lastClickTime
        // If the last accepted click was at 10000 ms, a click at 10500 gives 500 and counts as
        // double, leaving lastClickTime at 10000; one at 11200 gives 1200, is accepted and becomes
        // the new time. A gap of 0 ms is not double.
        val result = 1L <= duration && 999 >= duration
        if (!result) lastClickTime = curClickTime
        return result
    }

    fun <T> showPicker(
            listener: OnOptionsSelectListener,
            data: List<T>,
            selected: Int = 0) {
        val builder = OptionsPickerBuilder(activity, listener)
        builder.setContentTextSize(20)
        builder.setDividerColor(getColor(R.color.line))
        // selected is the index shown first.
        builder.setSelectOptions(selected)
        builder.setItemVisibleCount(7)
        builder.setBgColor(Color.WHITE)
        builder.setTitleBgColor(getColor(R.color.dialog_title_bg))
        builder.setCancelColor(getColor(R.color.font_light))
        builder.setSubmitColor(getColor(R.color.colorAccent))
        builder.setTextColorCenter(getColor(R.color.font_normal))
        builder.setOutSideColor(getColor(R.color.translucent))
        val picker: OptionsPickerView<T> = builder.build<T>()
        picker.setPicker(data)
        picker.show()
    }

    override fun cameraPermission(callback: ViewCallback<Boolean>?) {
        super.cameraPermission { b ->
            if (b != true) {
                toast(R.string.tip_camera_permission)
            }
            callback?.onViewCallback(b)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appManager().mainData.observe(fragment, Observer {
            if (it == EVENT_APP_TOKEN_ERROR) {
                // Resetting to null keeps a fragment that starts observing later from receiving
                // the stale error event again.
                appManager().setMainData(null)
                appManager().tokenError(this)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun toast(@StringRes resId: Int, vibrate: Long = 0) {
        toast(resId)
        // vibrate is the length passed to vibrate; zero or less only shows the toast.
        if (vibrate > 0) kit().phone().vibrate(context, vibrate)
    }
}
