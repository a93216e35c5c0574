/*
 * Shows arriving vehicles for the current site as four swipeable tabs, one list per arrival state.
 * initView inflates one page per tab, connects each page's RecyclerView to its own adapter and
 * each pull-to-refresh to onRefresh, then loads once. onRefresh queries the vehicle-in job list
 * for the current site. On each result it rebuilds all four lists behind a header row, fills them
 * from the response, passes them to the adapters, writes counts into the tab titles and stops
 * every refresh spinner, so one pull reloads all four tabs together.
 */
package com.ixvoro.android.vehicle.view.fragment.arrival;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixvoro.android.kit.view.adapter.ViewPagerAdapter;
import com.ixvoro.android.kit.view.widget.TabLayout;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.arrival.Arrival;
import com.ixvoro.android.vehicle.data.arrival.ArrivalData;
import com.ixvoro.android.vehicle.view.fragment.arrival.adapter.ArrivalListAdapter;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * 到车
 */
public final class ArrivalsFragment extends ViewFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The titles read should arrive but not arrived, planned but not arrived, planned and arrived,
     * and should arrive and arrived. Their order fixes the index shared by the pages, adapters,
     * lists and listList.
     */
    private final List<String> titles = CollectionsKt.listOf("应到未到", "计划未到", "计划已到", "应到已到");
    private View shouldNotArrival;
    private View planNotArrival;
    private View planAlreadyArrival;
    private View shouldAlreadyArrival;

    /**
     * Each adapter gets a distinct number from 1 to 4, in the same order as the titles.
     */
    private final ArrivalListAdapter shouldNotArrivalAdapter = new ArrivalListAdapter(1);
    private final ArrivalListAdapter planNotArrivalAdapter = new ArrivalListAdapter(2);
    private final ArrivalListAdapter planAlreadyArrivalAdapter = new ArrivalListAdapter(3);
    private final ArrivalListAdapter shouldAlreadyArrivalAdapter = new ArrivalListAdapter(4);

    private final ArrayList<Arrival> shouldNotArrivalList = new ArrayList<>();
    private final ArrayList<Arrival> planNotArrivalList = new ArrayList<>();
    private final ArrayList<Arrival> planAlreadyArrivalList = new ArrayList<>();
    private final ArrayList<Arrival> shouldAlreadyArrivalList = new ArrayList<>();
    /**
     * Groups the four lists by tab index, so the title loop can read each count as
     * listList.get(i).
     */
    private final ArrayList<ArrayList<Arrival>> listList = CollectionsKt.arrayListOf(shouldNotArrivalList, planNotArrivalList, planAlreadyArrivalList, shouldAlreadyArrivalList);

    /**
     * Hands out the pre-inflated pages instead of creating views, and takes page titles from the
     * titles list.
     */
    private final ViewPagerAdapter pagerAdapter = new ViewPagerAdapter() {
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        // Maps a tab index to its page. The page fields stay null until initView, so this adapter
        // must not be attached earlier. Any index other than 1 to 3 falls back to the first page.
        @Override
        public View onCreateView(int position) {
            View view;
            switch (position) {
                case 1:
                    view = planNotArrival;
                    break;
                case 2:
                    view = planAlreadyArrival;
                    break;
                case 3:
                    view = shouldAlreadyArrival;
                    break;
                default:
                    view = shouldNotArrival;
                    break;
            }
            return view;
        }
    };

    @Override
    protected void initView() {
        super.initView();

        // All four pages inflate the same layout, and each inflation yields its own RecyclerView
        // and SwipeRefreshLayout, later found by the same ids.
        shouldNotArrival = View.inflate(getActivity(), R.layout.arrival_should_not_arrival, null);
        planNotArrival = View.inflate(getActivity(), R.layout.arrival_should_not_arrival, null);
        planAlreadyArrival = View.inflate(getActivity(), R.layout.arrival_should_not_arrival, null);
        shouldAlreadyArrival = View.inflate(getActivity(), R.layout.arrival_should_not_arrival, null);

        configRecyclerView(shouldNotArrival.findViewById(R.id.recyclerView), true);
        configRecyclerView(planNotArrival.findViewById(R.id.recyclerView), true);
        configRecyclerView(planAlreadyArrival.findViewById(R.id.recyclerView), true);
        configRecyclerView(shouldAlreadyArrival.findViewById(R.id.recyclerView), true);

        RecyclerView recyclerView1 = shouldNotArrival.findViewById(R.id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView1, "shouldNotArrival.recyclerView");
        recyclerView1.setAdapter(shouldNotArrivalAdapter);

        RecyclerView recyclerView2 = planNotArrival.findViewById(R.id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "planNotArrival.recyclerView");
        recyclerView2.setAdapter(planNotArrivalAdapter);

        RecyclerView recyclerView3 = planAlreadyArrival.findViewById(R.id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "planAlreadyArrival.recyclerView");
        recyclerView3.setAdapter(planAlreadyArrivalAdapter);

        RecyclerView recyclerView4 = shouldAlreadyArrival.findViewById(R.id.recyclerView);
        Intrinsics.checkNotNullExpressionValue(recyclerView4, "shouldAlreadyArrival.recyclerView");
        recyclerView4.setAdapter(shouldAlreadyArrivalAdapter);

        // The pager gets its adapter only after the pages exist. The TabLayout is bound after
        // that, so it builds its tabs from pagerAdapter's titles.
        ViewPager viewPager = getView().findViewById(R.id.viewPager);
        Intrinsics.checkNotNullExpressionValue(viewPager, "viewPager");
        viewPager.setAdapter(pagerAdapter);
        ((com.ixvoro.android.kit.view.widget.ViewPager) getView().findViewById(R.id.viewPager)).setScrollable(true);
        ((TabLayout) getView().findViewById(R.id.vTabView)).setupWithViewPager(getView().findViewById(R.id.viewPager));

        ((SwipeRefreshLayout) shouldNotArrival.findViewById(R.id.refreshLayout)).setOnRefreshListener(this);
        ((SwipeRefreshLayout) planNotArrival.findViewById(R.id.refreshLayout)).setOnRefreshListener(this);
        ((SwipeRefreshLayout) planAlreadyArrival.findViewById(R.id.refreshLayout)).setOnRefreshListener(this);
        ((SwipeRefreshLayout) shouldAlreadyArrival.findViewById(R.id.refreshLayout)).setOnRefreshListener(this);
        // Initial load. Each page's pull-to-refresh calls this same method, because all four share
        // this fragment as listener.
        onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrivals);
    }

    @Override
    public void onRefresh() {
        // The request is keyed by the current site's unique code. Each call starts a new request
        // and registers a new observer, with this fragment as owner.
        CommonKt.appManager().getHttpApi().getVehicleInQueryJobList(CommonKt.appManager().getCurrentSite().getUniqueCode()).asyncResult()
                .observe(ArrivalsFragment.this, new Observer<BaseResponse<ArrivalData>>() {
                    @Override
                    public void onChanged(BaseResponse<ArrivalData> response) {
                        // Every result, failures included, first resets each list to a single
                        // header row, so rows from an earlier load never survive a refresh. The
                        // first two lists use planned and estimated arrival columns, and the last
                        // two use actual arrival and unloading wait.
                        shouldNotArrivalList.clear();
                        shouldNotArrivalList.add(new Arrival("线路", "车牌号", "计划到达", "预计到达", false));
                        planNotArrivalList.clear();
                        planNotArrivalList.add(new Arrival("线路", "车牌号", "计划到达", "预计到达", false));
                        planAlreadyArrivalList.clear();
                        planAlreadyArrivalList.add(new Arrival("线路", "车牌号", "实际到达", "卸货等待", false));
                        shouldAlreadyArrivalList.clear();
                        shouldAlreadyArrivalList.add(new Arrival("线路", "车牌号", "实际到达", "卸货等待", false));

                        // A null or unsuccessful response leaves only the header rows and shows no
                        // message. A successful response without data shows a toast. Within data,
                        // a null sub-list is treated as empty.
                        if (response != null && response.getSuccess()) {
                            ArrivalData data = response.getData();
                            if (data != null) {
                                ArrayList<Arrival> shouldArrButNotList = data.getShouldArrButNotList();
                                shouldNotArrivalList.addAll(shouldArrButNotList == null ? new ArrayList<>() : shouldArrButNotList);
                                List<Arrival> planNotArrList = data.getPlanNotArrList();
                                planNotArrivalList.addAll(planNotArrList == null ? new ArrayList<>() : planNotArrList);
                                List<Arrival> planArrList = data.getPlanArrList();
                                planAlreadyArrivalList.addAll(planArrList == null ? new ArrayList<>() : planArrList);
                                List<Arrival> shouldArrAndArrivedList = data.getShouldArrAndArrivedList();
                                shouldAlreadyArrivalList.addAll(shouldArrAndArrivedList == null ? new ArrayList<>() : shouldArrAndArrivedList);
                            }else {
                                toast("未查询到数据");
                            }
                        }
                        // The lists are passed to the adapters whether or not data arrived, so a
                        // failed load shows headers only.
                        shouldNotArrivalAdapter.setDataList(shouldNotArrivalList);
                        planNotArrivalAdapter.setDataList(planNotArrivalList);
                        planAlreadyArrivalAdapter.setDataList(planAlreadyArrivalList);
                        shouldAlreadyArrivalAdapter.setDataList(shouldAlreadyArrivalList);

                        // Writes each tab's row count into its title, excluding the header row; a
                        // list holding the header plus 3 arrivals gives a title ending in (3).
                        // getTabAt returns null for an index with no tab, and that index is
                        // skipped.
                        int size = titles.size();
                        if (size >= 0) {
                            int i = 0;
                            while (true) {
                                com.google.android.material.tabs.TabLayout.Tab tabAt = ((TabLayout) getView().findViewById(R.id.vTabView)).getTabAt(i);
                                if (tabAt != null) {
                                    tabAt.setText(titles.get(i) + "(" + (listList.get(i).size() - 1) + ")");
                                }
                                if (i == size) {
                                    break;
                                }
                                i++;
                            }
                        }
                        // Refreshing is stopped on all four pages, not only the one that was
                        // pulled, because a single load feeds them all.
                        SwipeRefreshLayout refreshLayout1 = shouldNotArrival.findViewById(R.id.refreshLayout);
                        Intrinsics.checkNotNullExpressionValue(refreshLayout1, "shouldNotArrival.refreshLayout");
                        refreshLayout1.setRefreshing(false);

                        SwipeRefreshLayout refreshLayout2 = shouldAlreadyArrival.findViewById(R.id.refreshLayout);
                        Intrinsics.checkNotNullExpressionValue(refreshLayout2, "shouldAlreadyArrival.refreshLayout");
                        refreshLayout2.setRefreshing(false);

                        SwipeRefreshLayout refreshLayout3 = planNotArrival.findViewById(R.id.refreshLayout);
                        Intrinsics.checkNotNullExpressionValue(refreshLayout3, "planNotArrival.refreshLayout");
                        refreshLayout3.setRefreshing(false);

                        SwipeRefreshLayout refreshLayout4 = planAlreadyArrival.findViewById(R.id.refreshLayout);
                        Intrinsics.checkNotNullExpressionValue(refreshLayout4, "planAlreadyArrival.refreshLayout");
                        refreshLayout4.setRefreshing(false);

                    }
                });
    }
}
