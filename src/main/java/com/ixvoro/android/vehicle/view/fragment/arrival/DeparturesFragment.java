/*
 * Shows the current site's departures in four swipeable tabs, each a pull-to-refresh list on its
 * own page. initView builds one page per adapter, hands the pages to the pager and tab bar, then
 * calls onRefresh. onRefresh makes one query for the site and fills all four lists from the reply.
 * Index i of titles, adapters, pages and the reply's lists always means the same tab. setItem
 * decides whether the two not-yet-departed tabs offer the notify-driver action, and notifyDriver
 * is the callback those adapters run for a row.
 */
package com.ixvoro.android.vehicle.view.fragment.arrival;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvoro.android.kit.view.adapter.ViewPagerAdapter;
import com.ixvoro.android.kit.view.widget.TabLayout;
import com.ixvoro.android.kit.view.widget.ViewPager;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.arrival.Departure;
import com.ixvoro.android.vehicle.data.arrival.DepartureData;
import com.ixvoro.android.vehicle.data.main.ChildrenItem;
import com.ixvoro.android.vehicle.data.main.ElementItem;
import com.ixvoro.android.vehicle.view.fragment.arrival.adapter.DeparturesListAdapter;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

/**
 * 发车
 */
public final class DeparturesFragment extends ViewFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Menu element that grants the notify-driver column on the not-yet-departed tabs.
     */
    private static final String ELEMENT_NOTIFY_DRIVER = "通知司机";

    /**
     * This is the tab order; index i here matches adapters, pages and the reply lists in
     * onRefresh.
     */
    private final List<String> titles = CollectionsKt.listOf("应发未发", "计划未发", "计划已发", "应发已发");
    /**
     * Filled in initView and read by pagerAdapter, so the pages must exist before the adapter is
     * attached.
     */
    private final List<View> pages = new ArrayList<>();

    /**
     * Row callback given to the two not-yet-departed adapters; it asks the server to notify the
     * driver for the row's job code.
     */
    private final Function2<View, Departure, Unit> notifyDriver = (view, departure) -> {
        CommonKt.appManager().getHttpApi().notifyDriver(departure.getJobCode()).asyncResult()
                .observe(this, response -> {
                    // Only success is reported; a failed or null response shows nothing.
                    if (response != null && response.getSuccess()) {
                        toast(R.string.notify_driver_success);
                    }
                });
        // Returns Unit because the callback type is a Kotlin Function2.
        return Unit.INSTANCE;
    };

    /**
     * setItem later decides whether these two adapters show the notify-driver column.
     */
    private final DeparturesListAdapter shouldNotGoAdapter = new DeparturesListAdapter(this, DeparturesListAdapter.TYPE_SHOULD_NOT_GO, notifyDriver, false);
    private final DeparturesListAdapter planNotGoAdapter = new DeparturesListAdapter(this, DeparturesListAdapter.TYPE_PLAN_NOT_GO, notifyDriver, false);
    /**
     * The departed tabs get no callback.
     */
    private final DeparturesListAdapter planGoAdapter = new DeparturesListAdapter(this, DeparturesListAdapter.TYPE_PLAN_GO, null, false);
    private final DeparturesListAdapter shouldGoAdapter = new DeparturesListAdapter(this, DeparturesListAdapter.TYPE_SHOULD_GO, null, false);
    /**
     * Kept in the same order as titles.
     */
    private final List<DeparturesListAdapter> adapters = CollectionsKt.listOf(shouldNotGoAdapter, planNotGoAdapter, planGoAdapter, shouldGoAdapter);

    private final ViewPagerAdapter pagerAdapter = new ViewPagerAdapter() {
        @Override
        public int getCount() {
            // The page count comes from titles, so pages must hold four views by the time the
            // pager asks for them.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public View onCreateView(int position) {
            // Returns the prebuilt page. A page the pager destroyed is added back as the same view
            // when the pager needs it again.
            return pages.get(position);
        }
    };

    /**
     * The notify-driver column shows only when the menu tile carries the notify-driver element.
     */
    public final void setItem(ChildrenItem item) {
        boolean isNotifyDriver = false;
        if (item != null && item.getElementItems() != null) {
            for (ElementItem element : item.getElementItems()) {
                // OR across all elements, so one matching name is enough; a null item or element
                // list leaves the flag false.
                isNotifyDriver |= ELEMENT_NOTIFY_DRIVER.equals(element.getElementName());
            }
        }
        shouldNotGoAdapter.setNotifyDriver(isNotifyDriver);
        planNotGoAdapter.setNotifyDriver(isNotifyDriver);
    }

    @Override
    protected void initView() {
        super.initView();
        // Cleared first so that a re-created view does not append four more pages.
        pages.clear();
        for (DeparturesListAdapter adapter : adapters) {
            // All four pages inflate the same layout.
            View page = View.inflate(getActivity(), R.layout.arrival_should_not_arrival, null);
            configRecyclerView(page.findViewById(R.id.recyclerView), true);
            ((RecyclerView) page.findViewById(R.id.recyclerView)).setAdapter(adapter);
            ((SwipeRefreshLayout) page.findViewById(R.id.refreshLayout)).setOnRefreshListener(this);
            pages.add(page);
        }
        ViewPager viewPager = getView().findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScrollable(true);
        ((TabLayout) getView().findViewById(R.id.vTabView)).setupWithViewPager(viewPager);
        // Loads data only once the pages and tabs exist, since the reply updates both.
        onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrivals);
    }

    /**
     * One request fills all four tabs; each list starts with its header row.
     */
    @Override
    public void onRefresh() {
        // The current site must be set before this screen refreshes.
        CommonKt.appManager().getHttpApi().getVehicleOutQueryJobList(CommonKt.appManager().getCurrentSite().getUniqueCode()).asyncResult()
                .observe(this, (BaseResponse<DepartureData> response) -> {
                    // Each list starts with a header row; only the fourth label differs per tab.
                    List<ArrayList<Departure>> lists = CollectionsKt.listOf(
                            CollectionsKt.arrayListOf(new Departure("线路", "车牌号", "计划发车", "延误时长", false)),
                            CollectionsKt.arrayListOf(new Departure("线路", "车牌号", "计划发车", "票数/袋数", false)),
                            CollectionsKt.arrayListOf(new Departure("线路", "车牌号", "计划发车", "实际发车", false)),
                            CollectionsKt.arrayListOf(new Departure("线路", "车牌号", "计划发车", "实际发车", false)));
                    // On a failed or null response, the lists keep only their headers, so every
                    // tab shows a count of 0.
                    if (response != null && response.getSuccess()) {
                        DepartureData data = response.getData();
                        if (data != null) {
                            // The reply lists in tab order: should-have-gone-but-not,
                            // planned-not-gone, planned-gone, should-have-gone-and-gone.
                            List<List<Departure>> dataLists = CollectionsKt.listOf(data.getShouldGoButNotList(), data.getPlanNotGOList(), data.getPlanGoList(), data.getShouldGoAndGoneList());
                            for (int i = 0; i < lists.size(); i++) {
                                // A null list adds nothing, leaving that tab with its header only.
                                if (dataLists.get(i) != null) {
                                    lists.get(i).addAll(dataLists.get(i));
                                }
                            }
                        } else {
                            // Only a successful reply without data shows this toast.
                            toast("未查询到数据");
                        }
                    }
                    // This runs on every outcome, so old rows are always replaced and all four
                    // refresh spinners stop.
                    for (int i = 0; i < lists.size(); i++) {
                        adapters.get(i).setDataList(lists.get(i));
                        com.google.android.material.tabs.TabLayout.Tab tabAt = ((TabLayout) getView().findViewById(R.id.vTabView)).getTabAt(i);
                        if (tabAt != null) {
                            // The header row is not counted: 5 departures make a list of 6 and a
                            // title ending in (5).
                            tabAt.setText(titles.get(i) + "(" + (lists.get(i).size() - 1) + ")");
                        }
                        ((SwipeRefreshLayout) pages.get(i).findViewById(R.id.refreshLayout)).setRefreshing(false);
                    }
                });
    }
}
