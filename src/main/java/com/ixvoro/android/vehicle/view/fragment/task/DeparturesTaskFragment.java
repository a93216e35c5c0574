/*
 * Shows departure ("OUT") jobs for the current site in two swipeable pages, one for waiting jobs
 * and one for done jobs, each with its own list, count label and pull-to-refresh. initView
 * inflates both pages from one layout, attaches their adapters, links the pager to the tab strip
 * and then sends one request per page. Each pull-to-refresh repeats only its own page's request.
 * Each response rebuilds that page's list, starting with a header row, so the list is never empty
 * and the shown count is one less than its size.
 */
package com.ixvoro.android.vehicle.view.fragment.task;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.ixvoro.android.kit.view.adapter.ViewPagerAdapter;
import com.ixvoro.android.kit.view.widget.TabLayout;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.task.Task;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;
import com.ixvoro.android.vehicle.view.fragment.task.adapter.ArrivalTaskListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DeparturesTaskFragment extends ViewFragment {

  private View alreadyPerform;
  private View notPerform;
  /**
   * Tab titles by position: index 0 is the waiting page and index 1 the done page, matching
   * onCreateView below.
   */
  private final List<String> titles = Arrays.asList("未执行", "已执行");
  private final ArrivalTaskListAdapter alreadyPerformAdapter =
      new ArrivalTaskListAdapter(ArrivalTaskListAdapter.TYPE_DEPARTURE_DONE);
  private final ArrivalTaskListAdapter noPerformAdapter =
      new ArrivalTaskListAdapter(ArrivalTaskListAdapter.TYPE_DEPARTURE_WAITING);
  /**
   * Backing lists are reused across refreshes; each callback clears and refills its list, so it
   * holds only the header row plus the latest response.
   */
  private final ArrayList<Task> alreadyPerformList = new ArrayList<>();
  private final ArrayList<Task> notPerformList = new ArrayList<>();

  private final ViewPagerAdapter pagerAdapter = new ViewPagerAdapter() {

    @Override
    public int getCount() {
      return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }

    @Override
    public View onCreateView(int position) {
      // Position 1 gets the done page; position 0, or any other value, gets the waiting page, so
      // this must stay in line with titles.
      return position != 1 ? notPerform : alreadyPerform;
    }
  };

  private void refreshWaiting() {
    // Requests jobs with status WAITING, the current site's unique code and "OUT"; the result
    // reaches the observer, which is bound to the lifecycle owner returned by getFragment().
    CommonKt.appManager().getHttpApi()
        .getVehicleJobInfoListByVehicleJobSo("WAITING", CommonKt.appManager().getCurrentSite().getUniqueCode(), "OUT")
        .asyncResult().observe(getFragment(), new Observer<BaseResponse<Task>>() {
          @Override
          public void onChanged(BaseResponse<Task> response) {
            notPerformList.clear();
            // The first entry is the column header row, so it is left out of the count.
            notPerformList.add(
                new Task("线路", "车牌号", "计划出发时间", "状态"));
            // A null or unsuccessful response leaves only the header row, so the old rows
            // disappear and the count shows 0. A successful response with a null data list is
            // treated as empty. The spinner is stopped in every case.
            if (response != null && response.getSuccess()) {
              notPerformList.addAll(response.getDataList() == null ? new ArrayList<Task>() : response.getDataList());
            }
            // For example, a successful response with 3 tasks gives a list of 4 entries and a
            // count of 3.
            noPerformAdapter.setDataList(notPerformList);
            ((TextView) notPerform.findViewById(R.id.tvCount)).setText(CommonKt.format(
                R.string.not_perform_count, noPerformAdapter.getDataList().size() - 1));
            ((SwipeRefreshLayout) notPerform.findViewById(R.id.refreshLayout)).setRefreshing(false);
          }
        });
  }

  private void refreshDone() {
    // Same flow as refreshWaiting, but with status DONE; it fills the done page, and its header's
    // last column differs.
    CommonKt.appManager().getHttpApi()
        .getVehicleJobInfoListByVehicleJobSo("DONE", CommonKt.appManager().getCurrentSite().getUniqueCode(), "OUT")
        .asyncResult().observe(getFragment(), new Observer<BaseResponse<Task>>() {
          @Override
          public void onChanged(BaseResponse<Task> response) {
            alreadyPerformList.clear();
            alreadyPerformList.add(
                new Task("线路", "车牌号", "计划出发时间", "作业时间"));
            if (response != null && response.getSuccess()) {
              alreadyPerformList.addAll(response.getDataList() == null ? new ArrayList<Task>() : response.getDataList());
            }
            alreadyPerformAdapter.setDataList(alreadyPerformList);
            ((TextView) alreadyPerform.findViewById(R.id.tvCount)).setText(CommonKt.format(
                R.string.already_perform_count, alreadyPerformAdapter.getDataList().size() - 1));
            ((SwipeRefreshLayout) alreadyPerform.findViewById(R.id.refreshLayout)).setRefreshing(false);
          }
        });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must contain the viewPager and vTabView ids that initView looks up.
    setContentView(R.layout.arrivals);
  }

  @Override protected void initView() {
    super.initView();
    // Both pages are inflated from the same layout without a parent, so each findViewById below is
    // scoped to one page root and the repeated ids resolve to separate views.
    alreadyPerform = View.inflate(getActivity(), R.layout.already_perform_or_not, null);
    notPerform = View.inflate(getActivity(), R.layout.already_perform_or_not, null);
    configRecyclerView(alreadyPerform.findViewById(R.id.recyclerView), true);
    configRecyclerView(notPerform.findViewById(R.id.recyclerView), true);

    ((RecyclerView) alreadyPerform.findViewById(R.id.recyclerView)).setAdapter(alreadyPerformAdapter);
    ((RecyclerView) notPerform.findViewById(R.id.recyclerView)).setAdapter(noPerformAdapter);

    ((ViewPager) getView().findViewById(R.id.viewPager)).setAdapter(pagerAdapter);
    ((com.ixvoro.android.kit.view.widget.ViewPager) getView().findViewById(R.id.viewPager)).setScrollable(true);

    ((TabLayout) getView().findViewById(R.id.vTabView)).setupWithViewPager(
        getView().findViewById(R.id.viewPager));

    // Both pages must already be inflated here, since the callbacks write into their views; the
    // initial loads start before the refresh listeners are attached.
    refreshDone();
    refreshWaiting();
    ((SwipeRefreshLayout) alreadyPerform.findViewById(R.id.refreshLayout)).setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override public void onRefresh() {
            refreshDone();
          }
        });
    ((SwipeRefreshLayout) notPerform.findViewById(R.id.refreshLayout)).setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override public void onRefresh() {
            refreshWaiting();
          }
        });
  }
}
