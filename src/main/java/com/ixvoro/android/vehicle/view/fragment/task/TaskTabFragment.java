/*
 * Turns four views into a tab strip in which a click on an unselected tab either finishes the
 * activity (index 0) or moves the attached pager to the same index (1 to 3). lastPosition tracks
 * the selected tab and starts at 1, and initView clicks that tab, so the task page is selected
 * from the start.
 */
package com.ixvoro.android.vehicle.view.fragment.task;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixvoro.android.kit.view.BestFragment;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;

import java.util.Arrays;
import java.util.List;

public final class TaskTabFragment extends ViewFragment {

  private int lastPosition = 1;
  private List<? extends View> views;
  private ViewPager viewPager;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.task_tab_view);
  }

  @Override protected void initView() {
    views = Arrays.asList(getView().findViewById(R.id.vHome),
        getView().findViewById(R.id.vTask),
        getView().findViewById(R.id.vDepartures),
        getView().findViewById(R.id.vArrivals));

    setOnClickListener(this.views, new BestFragment.ViewCallback<Integer>() {
      @Override public void onViewCallback(Integer position) {
        // A click on the tab that is already selected is ignored, so it neither repeats the page
        // switch nor finishes again.
        if (views.get(position).isSelected()) return;
        if (lastPosition != position) views.get(lastPosition).setSelected(false);
        views.get(position).setSelected(true);
        lastPosition = position;
        if (position == 0) {
          requireActivity().finish();
        } else if (position == 1 || position == 2 || position == 3) {
          // Without a prior setupWithViewPager call, the selection still changes but no page
          // switch happens.
          if (viewPager != null) viewPager.setCurrentItem(position);
        }
      }
    });
    this.views.get(lastPosition).performClick();
  }

  public final void setupWithViewPager(final ViewPager viewPager) {
    this.viewPager = viewPager;
  }

  public final void setCurrentItem(int position) {
    // Does nothing before initView has built the tab list, and for indexes outside 0 to 3.
    if (views == null) return;
    if (position < 0 || position >= views.size()) return;
    views.get(position).performClick();
  }
}
