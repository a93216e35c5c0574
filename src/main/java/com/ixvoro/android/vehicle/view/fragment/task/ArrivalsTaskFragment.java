/*
 * Shows inbound vehicle jobs for the current site in two swipeable tabs, not performed and
 * performed. Each tab page is a separate copy of the same layout, holding a list, a count label
 * and a pull-to-refresh container. initView inflates both pages, connects each list to its
 * adapter, binds the pager and tabs, loads both lists and hooks pull-to-refresh to the matching
 * reload. Each reload asks the HTTP API for one job status at the current site with direction IN.
 * It then rebuilds its backing list with a header row first, hands the list to the adapter and
 * updates the count.
 */
package com.ixvoro.android.vehicle.view.fragment.task;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvoro.android.kit.view.adapter.ViewPagerAdapter;
import com.ixvoro.android.kit.view.widget.TabLayout;
import com.ixvoro.android.kit.view.widget.ViewPager;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.task.Task;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;
import com.ixvoro.android.vehicle.view.fragment.task.adapter.ArrivalTaskListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrivalsTaskFragment extends ViewFragment {

  /**
   * Titles in page order: index 0 is not performed and index 1 is performed. onCreateView relies
   * on this order.
   */
  private final List<String> titles = Arrays.asList("未执行", "已执行");

  private View alreadyPerform;
  private View notPerform;
  private final ArrivalTaskListAdapter alreadyPerformAdapter = new ArrivalTaskListAdapter(
      ArrivalTaskListAdapter.TYPE_ARRIVAL_DONE
  );
  private final ArrivalTaskListAdapter noPerformAdapter = new ArrivalTaskListAdapter(
      ArrivalTaskListAdapter.TYPE_ARRIVAL_WAITING
  );
  /**
   * Backing lists are reused across reloads; each response clears one list, refills it and passes
   * the same list object to the adapter again.
   */
  private final ArrayList<Task> alreadyPerformList = new ArrayList<>();
  private final ArrayList<Task> notPerformList = new ArrayList<>();

  private final ViewPagerAdapter pagerAdapter = new ViewPagerAdapter() {
    @Override public int getCount() {
      return titles.size();
    }

    @Override public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }

    @Override public View onCreateView(int position) {
      // Position 1 returns the performed page and any other position returns the not-performed
      // page, matching the order of titles.
      return position == 1 ? alreadyPerform : notPerform;
    }
  };

  @Override protected void initView() {
    super.initView();

    // Both pages come from one layout with the same ids, so each lookup must start from its own
    // page root, not from getView().
    alreadyPerform = View.inflate(getActivity(), R.layout.already_perform_or_not, null);
    notPerform = View.inflate(getActivity(), R.layout.already_perform_or_not, null);

    configRecyclerView(alreadyPerform.findViewById(R.id.recyclerView), true);
    configRecyclerView(notPerform.findViewById(R.id.recyclerView), true);

    RecyclerView alreadyPerformRecyclerView = alreadyPerform.findViewById(R.id.recyclerView);
    alreadyPerformRecyclerView.setAdapter(alreadyPerformAdapter);

    RecyclerView notPerformRecyclerView = notPerform.findViewById(R.id.recyclerView);
    notPerformRecyclerView.setAdapter(noPerformAdapter);

    ViewPager viewPager = getView().findViewById(R.id.viewPager);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setScrollable(true);

    TabLayout tabLayout = getView().findViewById(R.id.vTabView);
    tabLayout.setupWithViewPager(viewPager);

    // The first load starts only after the page views, adapters and pager exist, because the
    // response callbacks write into those views.
    refreshDone();
    refreshWaiting();

    SwipeRefreshLayout alreadyPerformRefreshLayout = alreadyPerform.findViewById(R.id.refreshLayout);
    alreadyPerformRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        refreshDone();
      }
    });
    SwipeRefreshLayout noPerformRefreshLayout = notPerform.findViewById(R.id.refreshLayout);
    noPerformRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        refreshWaiting();
      }
    });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.arrivals);
  }

  private void refreshWaiting() {
    CommonKt.appManager().getHttpApi()
        .getVehicleJobInfoListByVehicleJobSo(
            "WAITING", CommonKt.appManager().getCurrentSite().getUniqueCode(), "IN"
        ).asyncResult().observe(getFragment(), new Observer<BaseResponse<Task>>() {
      @Override public void onChanged(BaseResponse<Task> taskBaseResponse) {
        // Clearing first makes each response replace the list instead of adding to it, even when
        // pull-to-refresh fires repeatedly.
        notPerformList.clear();
        // 首行为表头，计数时需减去
        notPerformList.add(new Task("线路", "车牌号", "计划到达时间", "状态"));
        // A null or failed response leaves only the header row, so the count shows 0.
        if (taskBaseResponse != null && taskBaseResponse.getSuccess()) {
          List<Task> list = taskBaseResponse.getDataList();
          notPerformList.addAll(list != null ? list : new ArrayList<Task>());
        }
        noPerformAdapter.setDataList(notPerformList);
        TextView tvCount = notPerform.findViewById(R.id.tvCount);
        // The header row is subtracted: a header plus 3 jobs gives size 4, shown as 3.
        tvCount.setText(CommonKt.format(R.string.not_perform_count, noPerformAdapter.getDataList().size() - 1));
        SwipeRefreshLayout refreshLayout = notPerform.findViewById(R.id.refreshLayout);
        // Stops the refresh spinner on every response, whether it succeeded or failed.
        refreshLayout.setRefreshing(false);
      }
    });
  }

  /**
   * Loads "DONE" jobs into the performed page, with the same header and count rules as
   * refreshWaiting.
   */
  private void refreshDone() {
    CommonKt.appManager().getHttpApi()
        .getVehicleJobInfoListByVehicleJobSo(
            "DONE", CommonKt.appManager().getCurrentSite().getUniqueCode(), "IN"
        ).asyncResult().observe(getFragment(), new Observer<BaseResponse<Task>>() {
      @Override public void onChanged(BaseResponse<Task> taskBaseResponse) {
        alreadyPerformList.clear();
        // 首行为表头，计数时需减去
        alreadyPerformList.add(new Task("线路", "车牌号", "计划到达时间", "作业时间"));
        if (taskBaseResponse != null && taskBaseResponse.getSuccess()) {
          List<Task> list = taskBaseResponse.getDataList();
          alreadyPerformList.addAll(list != null ? list : new ArrayList<Task>());
        }
        alreadyPerformAdapter.setDataList(alreadyPerformList);
        TextView tvCount = alreadyPerform.findViewById(R.id.tvCount);
        tvCount.setText(CommonKt.format(R.string.already_perform_count, alreadyPerformAdapter.getDataList().size() - 1));
        SwipeRefreshLayout refreshLayout = alreadyPerform.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshing(false);
      }
    });
  }
}
