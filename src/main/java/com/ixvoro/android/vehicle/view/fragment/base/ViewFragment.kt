package com.ixvoro.android.vehicle.view.fragment.base

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import b.a.a.g.a
import b.a.a.i.d
import b.a.a.k.b
import com.ixvoro.android.kit.view.BestFragment
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.EVENT_APP_TOKEN_ERROR
import com.ixvoro.android.vehicle.common.appManager

open class ViewFragment : BestFragment() {
    private var lastClickTime = 0L

    fun exit() {
        finishAll()
    }

    open fun isDoubleClick(): Boolean {
        val curClickTime = System.currentTimeMillis()
        val duration = curClickTime - lastClickTime
        // A gap of 1 to 999 ms counts as a double click. lastClickTime moves only on accepted
        // clicks, so rapid taps are measured from the last accepted one.
        val result = 1L <= duration && 999 >= duration
        if (!result) lastClickTime = curClickTime
        return result
    }

    fun <T> newPickerBuilder(
            listener: d,
            data: List<T>,
            selected: Int = 0) {
        val build = a(activity, listener)
        build.c(20)
        build.d(getColor(R.color.line))
        build.g(selected)
        build.e(7)
        build.a(-1)
        build.j(getColor(R.color.dialog_title_bg))
        build.b(getColor(R.color.font_light))
        build.h(getColor(R.color.colorAccent))
        build.i(getColor(R.color.font_normal))
        build.f(getColor(R.color.translucent))
        val pick: b<T> = build.a<T>()
        pick.a(data)
        pick.j()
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
        // Every fragment extending this class reacts to the token-error event.
        appManager().mainData.observe(fragment, Observer {
            if (it == EVENT_APP_TOKEN_ERROR) {
                appManager().mainData = null
                appManager().tokenError(this)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun toast(@StringRes resId: Int, vibrate: Long = 0) {
        toast(resId)
        // Vibrates only for a positive duration, so the default just toasts.
        if (vibrate > 0) kit().phone().vibrate(context, vibrate)
    }
}
