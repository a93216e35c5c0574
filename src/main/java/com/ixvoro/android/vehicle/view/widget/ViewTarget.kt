/*
 * Glide target that shows a loaded drawable on any view. An ImageView gets it as its image; any
 * other view gets it as its background through AppManager. A load failure or a clear does nothing,
 * so the view keeps its current visibility and drawable.
 */
package com.ixvoro.android.vehicle.view.widget

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ixvoro.android.vehicle.common.AppManager

internal class ViewTarget(view: View) : CustomViewTarget<View, Drawable>(view) {
    override fun onLoadFailed(errorDrawable: Drawable?) {
    }

    override fun onResourceCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // The view is made visible only once a resource arrives.
        view.visibility = View.VISIBLE
        if (view is ImageView)
            (view as ImageView).setImageDrawable(resource)
        else
            AppManager.get().kit().view().setViewBackground(view, resource)
    }
}
