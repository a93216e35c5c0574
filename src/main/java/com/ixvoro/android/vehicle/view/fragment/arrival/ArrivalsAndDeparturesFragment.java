/*
 * Hosts the arrivals and departures screen, where an ArrivalTabFragment placed in the tab
 * container drives a non-swipeable pager of three child pages. The tab fragment receives the pager
 * before it is committed, so its first automatic click can already move the pager to page 1. Page
 * 0 is a plain ViewFragment because the home tab closes the activity instead of showing that page.
 */
package com.ixvoro.android.vehicle.view.fragment.arrival;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixvoro.android.kit.view.widget.ViewPager;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.data.main.ChildrenItem;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * @description: 接发车
 **/
public final class ArrivalsAndDeparturesFragment extends ViewFragment {

    /**
     * Only the departures page receives this item; the arrivals page is built without it.
     */
    private ChildrenItem item;

    public final ChildrenItem getItem() {
        return item;
    }

    public final void setItem(ChildrenItem item) {
        this.item = item;
    }

    @Override
    protected void initView() {
        kit().view().setActionBar(getActivity(), true);

        ArrivalTabFragment fragment = new ArrivalTabFragment();
        ViewPager viewPager = getView().findViewById(R.id.viewPager);
        Intrinsics.checkNotNullExpressionValue(viewPager, "viewPager");
        fragment.setupWithViewPager(viewPager);
        // commitAllowingStateLoss commits even after the host's state has been saved, instead of
        // throwing.
        getChildFragmentManager().beginTransaction()
                .replace(com.ixvoro.android.sunxingzhe.R.id.vTabView, fragment)
                .commitAllowingStateLoss();

        ((ViewPager) getView().findViewById(R.id.viewPager)).setScrollable(false);
        ((ViewPager) getView().findViewById(R.id.viewPager)).setSmoothScroll(false);
        // With swiping and smooth scrolling turned off above, pages change only through the tab
        // strip and switch without animation.
        ViewPager viewPager2 = getView().findViewById(R.id.viewPager);
        Intrinsics.checkNotNullExpressionValue(viewPager2, "viewPager");
        viewPager2.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Three pages, indexed the same way as the three items of the tab strip.
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                ViewFragment fragment;
                switch (position) {
                    // The departures page reads this fragment's item when the pager builds it, so
                    // setItem must be called before that page is first created.
                    case 2:
                        DeparturesFragment departuresFragment = new DeparturesFragment();
                        departuresFragment.setItem(ArrivalsAndDeparturesFragment.this.getItem());
                        fragment = departuresFragment;
                        break;
                    case 1:
                        fragment = new ArrivalsFragment();
                        break;
                    default:
                        fragment = new ViewFragment();
                        break;
                }
                return fragment;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrivals_and_departures);
    }
}
