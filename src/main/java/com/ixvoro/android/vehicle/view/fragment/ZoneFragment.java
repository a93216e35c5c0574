/*
 * Lets the user pick one zone from a list fetched over HTTP and saves the choice. onCreate sets
 * the layout. initView then shows a loading view, requests the zones and, when they arrive, marks
 * the saved zone as selected before giving the list to ZoneAdapter. The confirm button saves the
 * adapter's selected zone, returns it as the fragment result and closes the fragment; with no
 * selection it only shows a toast. Back returns false as the result.
 */
package com.ixvoro.android.vehicle.view.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;

import com.ixvoro.android.kit.view.widget.RecyclerView;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.login.ZoneResponse;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ZoneFragment extends ViewFragment {

    private final ZoneAdapter viewAdapter;

    public ZoneFragment() {
        // One adapter per fragment, built with the item_zone row layout and reused across the
        // whole response.
        this.viewAdapter = new ZoneAdapter(R.layout.item_zone);
    }

    @Override
    protected boolean onBackPressed() {
        // Reports false before default back handling so the caller learns no zone was chosen.
        onFragmentResult(false);
        return super.onBackPressed();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.area_choose));
        showLoadingView(R.string.loading_data);
        // Observing with this fragment as owner ties result delivery to the fragment's lifecycle.
        CommonKt.appManager().getHttpApi().getZone().asyncResult()
                .observe(this, new Observer<BaseResponse<ZoneResponse>>() {
                    @Override
                    public final void onChanged(BaseResponse<ZoneResponse> zoneResponse) {
                        // The loading view is dismissed first, so it also goes away when the
                        // response or its list is null.
                        ZoneFragment.this.dismissLoadingView();
                        if (zoneResponse != null) {
                            List<ZoneResponse> dataList = zoneResponse.getDataList();
                            if (dataList != null) {
                                ZoneResponse zone = CommonKt.appManager().getZone();
                                // Throws if no zone has been saved yet, so a first-time pick fails
                                // at this point.
                                Intrinsics.checkNotNullExpressionValue(zone, "appManager().zone");
                                // Pre-select the zone that is currently saved
                                int i = 0;
                                for (ZoneResponse item : dataList) {
                                    int next = i + 1;
                                    // i goes negative only after int overflow on an enormous list;
                                    // throwIndexOverflow throws, so the following throw is never
                                    // reached.
                                    if (i < 0) {
                                        CollectionsKt.throwIndexOverflow();
                                        throw null;
                                    }
                                    // The loop does not stop at a match, so the last equal entry
                                    // wins. Example: if items 0 and 2 both equal the saved zone,
                                    // index 2 is selected.
                                    if (Intrinsics.areEqual(item, zone)) {
                                        viewAdapter.setCheckedItem(i);
                                    }
                                    i = next;
                                }
                                // The list is handed over after the selection is stored, so the
                                // first bind already highlights the saved zone.
                                viewAdapter.setDataList(dataList);
                            }
                        }
                    }
                });
        configRecyclerView(getView().findViewById(R.id.recyclerView));
        ((RecyclerView) getView().findViewById(R.id.recyclerView)).setAdapter(viewAdapter);
        // Only the confirm button is registered, yet the handler still checks which view was
        // clicked.
        setOnClickListener(CollectionsKt.listOf(getView().findViewById(R.id.btnConfirm)), new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (Intrinsics.areEqual(view, getView().findViewById(R.id.btnConfirm))) {
                    ZoneResponse checkedItem = viewAdapter.getCheckedItem();
                    // Null here means nothing is selected, so the user is warned and the fragment
                    // stays open.
                    if (checkedItem == null) {
                        toast(R.string.tip_checked_zone);
                        return;
                    }
                    // Saved first, then reported, then closed, so the caller gets a zone that is
                    // already stored.
                    CommonKt.appManager().saveZone(checkedItem);
                    onFragmentResult(checkedItem);
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone);
    }
}
