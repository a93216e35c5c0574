/*
 * Drives a three-item tab strip for home, arrivals and departures. Clicking an item moves the
 * selection to it. Home closes the host activity, and the other two switch a ViewPager, registered
 * beforehand through setupWithViewPager, to the same index.
 */
package com.ixvoro.android.vehicle.view.fragment.arrival;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixvoro.android.kit.view.BestFragment;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ArrivalTabFragment extends ViewFragment {

    private List<? extends View> views;
    private ViewPager viewPager;
    /**
     * Index of the selected item. It starts at 1, so the arrivals item is selected when the strip
     * first appears.
     */
    private int lastPosition = 1;

    @Override
    protected void initView() {
        views = CollectionsKt.listOf(getView().findViewById(R.id.vHome),
                getView().findViewById(R.id.vArrivals),
                getView().findViewById(R.id.vDepartures));
        setOnClickListener(views, new BestFragment.ViewCallback<Integer>() {
            @Override
            public void onViewCallback(Integer position) {
                // Clicks on the item that is already selected are ignored, so a repeated tap
                // neither finishes the activity again nor sets the pager again.
                if (!views.get(position).isSelected()){
                    if (lastPosition != position) {
                        views.get(lastPosition).setSelected(false);
                    }
                    views.get(position).setSelected(true);
                    lastPosition = position;

                    if (position == 0){
                        requireActivity().finish();
                    }else if (position == 1 || position == 2) {
                        // The pager is optional; until setupWithViewPager is called, a click only
                        // changes the selection.
                        if (viewPager != null)
                            viewPager.setCurrentItem(position);
                    }
                }
            }
        });
        // Simulates a click on the initial item, so its selection and pager page are applied
        // through the same path as a user tap.
        views.get(lastPosition).performClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrival_tab_view);
    }

    public final void setCurrentItem(int position) {
        // A call before initView has filled views, or with a position outside 0 to 2, is silently
        // ignored.
        if (views != null && position >= 0 && position < views.size()) {
            views.get(position).performClick();
        }
    }

    public final void setupWithViewPager(ViewPager viewPager) {
        Intrinsics.checkNotNullParameter(viewPager, "viewPager");
        this.viewPager = viewPager;
    }
}
