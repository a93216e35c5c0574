/*
 * Hosts the task screen: a ViewPager of four child fragments, with scrolling and smooth scrolling
 * turned off, driven by a TaskTabFragment placed in the tab container. The tab fragment gets the
 * pager before it is added, because its initView clicks a tab right away and switches the pager.
 * Page 0 is a plain ViewFragment; pages 1 to 3 hold the perform, departures and arrivals
 * fragments.
 */
package com.ixvoro.android.vehicle.view.fragment.task;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixvoro.android.kit.view.widget.ViewPager;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;

public final class TaskFragment extends ViewFragment {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.task);
  }

  @Override protected void initView() {
    kit().view().setActionBar(getActivity(), true);
    kit().view().hideSoftKeybord(getActivity());

    final TaskTabFragment tabFragment = new TaskTabFragment();
    tabFragment.setupWithViewPager(getView().findViewById(R.id.viewPager));
    getChildFragmentManager()
        .beginTransaction()
        .replace(com.ixvoro.android.sunxingzhe.R.id.vTabView, tabFragment)
        .commitAllowingStateLoss();
    ((ViewPager) getView().findViewById(R.id.viewPager)).setScrollable(false);
    ((ViewPager) getView().findViewById(R.id.viewPager)).setSmoothScroll(false);
    ((ViewPager) getView().findViewById(R.id.viewPager)).setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
      // Position 0 falls to the default branch; the tab strip finishes the activity for index 0
      // instead of paging there.
      @Override public Fragment getItem(int position) {
        final Fragment fragment;
        switch (position) {
          case 1:
            fragment = new PerformTaskFragment();
            break;
          case 2:
            fragment = new DeparturesTaskFragment();
            break;
          case 3:
            fragment = new ArrivalsTaskFragment();
            break;
          default:
            fragment = new ViewFragment();
            break;
        }
        return fragment;
      }

      @Override public int getCount() {
        // Must match the four tabs in TaskTabFragment, whose indexes are passed straight to
        // setCurrentItem.
        return 4;
      }
    });
  }
}
