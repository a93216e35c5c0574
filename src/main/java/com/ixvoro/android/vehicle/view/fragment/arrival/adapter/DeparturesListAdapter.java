/*
 * Binds a list of Departure records into rows of the item_departure layout, with row 0 used as a
 * header whose title cells come from the item's getName to getName3 values. The type given to the
 * constructor picks what the two summary cells data1 and data2 show and which of four detail
 * sub-rows are visible. Tapping a data row toggles its checked flag, which shows or hides the
 * llDepartureList panel. The first expand of an unchecked row fetches the wrong-send percent over
 * HTTP before toggling. An optional callback is invoked when a row's notify-driver icon is tapped,
 * and a flag controls whether that icon's frame is shown.
 */
package com.ixvoro.android.vehicle.view.fragment.arrival.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.arrival.Departure;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class DeparturesListAdapter extends RecyclerViewAdapter<Departure> {
    /**
     * Values for the type field; onBindView switches on them. Any other value matches no case, so
     * data1, data2 and the four sub-rows keep whatever the layout or the previous binding of a
     * recycled row left there.
     */
    public static final int TYPE_SHOULD_NOT_GO = 1;
    public static final int TYPE_PLAN_NOT_GO = 2;
    public static final int TYPE_PLAN_GO = 3;
    public static final int TYPE_SHOULD_GO = 4;
    /**
     * Lifecycle owner for the percent query's observer, and the source of the activity that hosts
     * the loading view.
     */
    private final ViewFragment fragment;
    /**
     * Fixed at construction, so every row of one adapter uses the same column scheme.
     */
    private final int type;
    /**
     * Nullable: when null, tapping the icon does nothing. It is read when the icon is clicked, not
     * when the row is bound.
     */
    private Function2<? super View, ? super Departure, Unit> notifyDriver;
    /**
     * Read on every bind to show or hide flNotifyDriver.
     */
    private boolean isNotifyDriver;

    public final boolean isNotifyDriver() {
        return this.isNotifyDriver;
    }

    /**
     * Only stores the flag. Rows already on screen keep their old frame visibility until they are
     * bound again.
     */
    public final void setNotifyDriver(boolean isNotifyDriver) {
        this.isNotifyDriver = isNotifyDriver;
    }

    /**
     * Sets every cell of the row on each call, since a recycled view still holds the previous
     * row's texts and visibilities. The order matters: detail cells are filled first, then the
     * type switch, and finally the position-0 header titles, which overwrite route, plate_number,
     * data1 and data2.
     */
    public void onBindView(RecyclerViewAdapter.ViewHolder viewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
        FrameLayout flNotifyDriver = viewHolder.itemView.findViewById(R.id.flNotifyDriver);
        ImageView ivNotifyDriver = viewHolder.itemView.findViewById(R.id.ivNotifyDriver);
        // With the flag on, every row keeps the frame visible, but the header row (position 0)
        // hides the icon inside it, so there is nothing to tap there.
        if (this.isNotifyDriver) {
            flNotifyDriver.setVisibility(View.VISIBLE);
            if (position == 0) {
                Intrinsics.checkExpressionValueIsNotNull(ivNotifyDriver, "ivNotifyDriver");
                ivNotifyDriver.setVisibility(View.GONE);
            } else {
                Intrinsics.checkExpressionValueIsNotNull(ivNotifyDriver, "ivNotifyDriver");
                ivNotifyDriver.setVisibility(View.VISIBLE);
            }
        } else {
            flNotifyDriver.setVisibility(View.GONE);
        }

        Departure item = this.getItem(position);
        // The listener captures the item fetched at bind time, so the callback receives that row's
        // Departure together with the clicked view.
        ivNotifyDriver.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                Function2 callback = DeparturesListAdapter.this.notifyDriver;
                if (callback != null) {
                    callback.invoke(it, item);
                }

            }
        });
        TextView route = viewHolder.itemView.findViewById(R.id.route);
        Intrinsics.checkExpressionValueIsNotNull(route, "viewHolder.itemView.route");
        route.setText(item.getLaneName());
        TextView plateNumber = viewHolder.itemView.findViewById(R.id.plate_number);
        Intrinsics.checkExpressionValueIsNotNull(plateNumber, "viewHolder.itemView.plate_number");
        plateNumber.setText(item.getLicensePlate());
        TextView tvSealCode = viewHolder.itemView.findViewById(R.id.tvSealCode);
        Intrinsics.checkExpressionValueIsNotNull(tvSealCode, "viewHolder.itemView.tvSealCode");
        tvSealCode.setText(item.getPinCode());
        TextView tvTaskNumber = viewHolder.itemView.findViewById(R.id.tvTaskNumber);
        Intrinsics.checkExpressionValueIsNotNull(tvTaskNumber, "viewHolder.itemView.tvTaskNumber");
        tvTaskNumber.setText(item.getJobCode());
        TextView tvPlanArrivalTime = viewHolder.itemView.findViewById(R.id.tvPlanArrivalTime);
        Intrinsics.checkExpressionValueIsNotNull(tvPlanArrivalTime, "viewHolder.itemView.tvPlanArrivalTime");
        // The three arrival times all pass through CommonKt.formatDate. Only the unformatted
        // weight, contacts and delay strings are set as-is.
        tvPlanArrivalTime.setText(CommonKt.formatDate(item.getPlanArrTime()));
        TextView tvArrivalTime = viewHolder.itemView.findViewById(R.id.tvArrivalTime);
        Intrinsics.checkExpressionValueIsNotNull(tvArrivalTime, "viewHolder.itemView.tvArrivalTime");
        tvArrivalTime.setText(CommonKt.formatDate(item.getActualArrTime()));
        TextView tvNextPlanArrivalTime = viewHolder.itemView.findViewById(R.id.tvNextPlanArrivalTime);
        Intrinsics.checkExpressionValueIsNotNull(tvNextPlanArrivalTime, "viewHolder.itemView.tvNextPlanArrivalTime");
        tvNextPlanArrivalTime.setText(CommonKt.formatDate(item.getInPlanTime()));
        TextView tvWeight = viewHolder.itemView.findViewById(R.id.tvWeight);
        Intrinsics.checkExpressionValueIsNotNull(tvWeight, "viewHolder.itemView.tvWeight");
        tvWeight.setText(item.getWeight());
        TextView tvShipments = viewHolder.itemView.findViewById(R.id.tvShipments);
        Intrinsics.checkExpressionValueIsNotNull(tvShipments, "viewHolder.itemView.tvShipments");
        tvShipments.setText(String.valueOf(item.getLiveBillCount()));
        TextView tvPackages = viewHolder.itemView.findViewById(R.id.tvPackages);
        Intrinsics.checkExpressionValueIsNotNull(tvPackages, "viewHolder.itemView.tvPackages");
        // Fills the dep_bag_count template with the live bag count, then the live bill-bag count,
        // as strings.
        tvPackages.setText(CommonKt.format(R.string.dep_bag_count, String.valueOf(item.getLiveBagCount()), String.valueOf(item.getLiveBillBagCount())));
        // When the percent is null, tvMisfitRate is emptied. Otherwise the char is appended, so
        // "12.5" shows as "12.5%".
        String wrongSendPercent = item.getWrongSendPercent();
        TextView tvMisfitRate = viewHolder.itemView.findViewById(R.id.tvMisfitRate);
        Intrinsics.checkExpressionValueIsNotNull(tvMisfitRate, "viewHolder.itemView.tvMisfitRate");
        tvMisfitRate.setText(wrongSendPercent != null ? wrongSendPercent + '%' : "");

        TextView tvDriverNumber = viewHolder.itemView.findViewById(R.id.tvDriverNumber);
        Intrinsics.checkExpressionValueIsNotNull(tvDriverNumber, "viewHolder.itemView.tvDriverNumber");
        tvDriverNumber.setText(item.getContacts());
        TextView tvDepartureDelay = viewHolder.itemView.findViewById(R.id.tvDepartureDelay);
        Intrinsics.checkExpressionValueIsNotNull(tvDepartureDelay, "viewHolder.itemView.tvDepartureDelay");
        tvDepartureDelay.setText(item.getDelay());
        // Both branches are needed. Setting only VISIBLE would leave a recycled row expanded after
        // its new item is unchecked.
        if (item.getChecked()) {
            LinearLayout llDepartureList = viewHolder.itemView.findViewById(R.id.llDepartureList);
            Intrinsics.checkExpressionValueIsNotNull(llDepartureList, "viewHolder.itemView.llDepartureList");
            llDepartureList.setVisibility(View.VISIBLE);
        } else {
            LinearLayout llDepartureList = viewHolder.itemView.findViewById(R.id.llDepartureList);
            Intrinsics.checkExpressionValueIsNotNull(llDepartureList, "viewHolder.itemView.llDepartureList");
            llDepartureList.setVisibility(View.GONE);
        }

        // data1 always shows the formatted plan time. data2 is the delay for type 1, a
        // dep_bag_count string for type 2, and the formatted actual time for types 3 and 4.
        // Sub-rows shown: type 1 shows plan arrival only; type 2 shows plan arrival and arrival;
        // type 3 shows driver only; type 4 shows driver and departure delay.
        switch (this.type) {
            case TYPE_SHOULD_NOT_GO:
                TextView data_1 = viewHolder.itemView.findViewById(R.id.data1);
                Intrinsics.checkExpressionValueIsNotNull(data_1, "viewHolder.itemView.data1");
                data_1.setText(CommonKt.formatDate(item.getPlanTime()));
                TextView data_2 = viewHolder.itemView.findViewById(R.id.data2);
                Intrinsics.checkExpressionValueIsNotNull(data_2, "viewHolder.itemView.data2");
                data_2.setText(item.getDelay());
                LinearLayout llPlanArrivalTime = viewHolder.itemView.findViewById(R.id.llPlanArrivalTime);
                Intrinsics.checkExpressionValueIsNotNull(llPlanArrivalTime, "viewHolder.itemView.llPlanArrivalTime");
                llPlanArrivalTime.setVisibility(View.VISIBLE);
                LinearLayout llArrivalTime = viewHolder.itemView.findViewById(R.id.llArrivalTime);
                Intrinsics.checkExpressionValueIsNotNull(llArrivalTime, "viewHolder.itemView.llArrivalTime");
                llArrivalTime.setVisibility(View.GONE);
                LinearLayout llDriverNumber = viewHolder.itemView.findViewById(R.id.llDriverNumber);
                Intrinsics.checkExpressionValueIsNotNull(llDriverNumber, "viewHolder.itemView.llDriverNumber");
                llDriverNumber.setVisibility
                        (View.GONE);
                LinearLayout llDepartureDelay = viewHolder.itemView.findViewById(R.id.llDepartureDelay);
                Intrinsics.checkExpressionValueIsNotNull(llDepartureDelay, "viewHolder.itemView.llDepartureDelay");
                llDepartureDelay.setVisibility(View.GONE);
                break;
            case TYPE_PLAN_NOT_GO:
                TextView data_3 = viewHolder.itemView.findViewById(R.id.data1);
                Intrinsics.checkExpressionValueIsNotNull(data_3, "viewHolder.itemView.data1");
                data_3.setText(CommonKt.formatDate(item.getPlanTime()));
                TextView data_4 = viewHolder.itemView.findViewById(R.id.data2);
                Intrinsics.checkExpressionValueIsNotNull(data_4, "viewHolder.itemView.data2");
                // Uses the same dep_bag_count template as tvPackages, but with the live bill
                // count, then the live bag count.
                data_4.setText(CommonKt.format(R.string.dep_bag_count, String.valueOf(item.getLiveBillCount()), String.valueOf(item.getLiveBagCount())));
                LinearLayout llPlanArrivalTime1 = viewHolder.itemView.findViewById(R.id.llPlanArrivalTime);
                Intrinsics.checkExpressionValueIsNotNull(llPlanArrivalTime1, "viewHolder.itemView.llPlanArrivalTime");
                llPlanArrivalTime1.setVisibility(View.VISIBLE);
                LinearLayout llArrivalTime1 = viewHolder.itemView.findViewById(R.id.llArrivalTime);
                Intrinsics.checkExpressionValueIsNotNull(llArrivalTime1, "viewHolder.itemView.llArrivalTime");
                llArrivalTime1.setVisibility(View.VISIBLE);
                LinearLayout llDriverNumber1 = viewHolder.itemView.findViewById(R.id.llDriverNumber);
                Intrinsics.checkExpressionValueIsNotNull(llDriverNumber1, "viewHolder.itemView.llDriverNumber");
                llDriverNumber1.setVisibility(View.GONE);
                LinearLayout llDepartureDelay1 = viewHolder.itemView.findViewById(R.id.llDepartureDelay);
                Intrinsics.checkExpressionValueIsNotNull(llDepartureDelay1, "viewHolder.itemView.llDepartureDelay");
                llDepartureDelay1.setVisibility(View.GONE);
                break;
            case TYPE_PLAN_GO:
                TextView data_5 = viewHolder.itemView.findViewById(R.id.data1);
                Intrinsics.checkExpressionValueIsNotNull(data_5, "viewHolder.itemView.data1");
                data_5.setText(CommonKt.formatDate(item.getPlanTime()));
                TextView data_6 = viewHolder.itemView.findViewById(R.id.data2);
                Intrinsics.checkExpressionValueIsNotNull(data_6, "viewHolder.itemView.data2");
                data_6.setText(CommonKt.formatDate(item.getActualTime()));
                LinearLayout llPlanArrivalTime2 = viewHolder.itemView.findViewById(R.id.llPlanArrivalTime);
                Intrinsics.checkExpressionValueIsNotNull(llPlanArrivalTime2, "viewHolder.itemView.llPlanArrivalTime");
                llPlanArrivalTime2.setVisibility(View.GONE);
                LinearLayout llArrivalTime2 = viewHolder.itemView.findViewById(R.id.llArrivalTime);
                Intrinsics.checkExpressionValueIsNotNull(llArrivalTime2, "viewHolder.itemView.llArrivalTime");
                llArrivalTime2.setVisibility(View.GONE);
                LinearLayout llDriverNumber2 = viewHolder.itemView.findViewById(R.id.llDriverNumber);
                Intrinsics.checkExpressionValueIsNotNull(llDriverNumber2, "viewHolder.itemView.llDriverNumber");
                llDriverNumber2.setVisibility(View.VISIBLE);
                LinearLayout llDepartureDelay2 = viewHolder.itemView.findViewById(R.id.llDepartureDelay);
                Intrinsics.checkExpressionValueIsNotNull(llDepartureDelay2, "viewHolder.itemView.llDepartureDelay");
                llDepartureDelay2.setVisibility(View.GONE);
                break;
            // Last case, so falling off the end of the switch needs no break.
            case TYPE_SHOULD_GO:
                TextView data_7 = viewHolder.itemView.findViewById(R.id.data1);
                Intrinsics.checkExpressionValueIsNotNull(data_7, "viewHolder.itemView.data1");
                data_7.setText(CommonKt.formatDate(item.getPlanTime()));
                TextView data_8 = viewHolder.itemView.findViewById(R.id.data2);
                Intrinsics.checkExpressionValueIsNotNull(data_8, "viewHolder.itemView.data2");
                data_8.setText(CommonKt.formatDate(item.getActualTime()));
                LinearLayout llPlanArrivalTime3 = viewHolder.itemView.findViewById(R.id.llPlanArrivalTime);
                Intrinsics.checkExpressionValueIsNotNull(llPlanArrivalTime3, "viewHolder.itemView.llPlanArrivalTime");
                llPlanArrivalTime3.setVisibility(View.GONE);
                LinearLayout llArrivalTime3 = viewHolder.itemView.findViewById(R.id.llArrivalTime);
                Intrinsics.checkExpressionValueIsNotNull(llArrivalTime3, "viewHolder.itemView.llArrivalTime");
                llArrivalTime3.setVisibility(View.GONE);
                LinearLayout llDriverNumber3 = viewHolder.itemView.findViewById(R.id.llDriverNumber);
                Intrinsics.checkExpressionValueIsNotNull(llDriverNumber3, "viewHolder.itemView.llDriverNumber");
                llDriverNumber3.setVisibility(View.VISIBLE);
                LinearLayout llDepartureDelay3 = viewHolder.itemView.findViewById(R.id.llDepartureDelay);
                Intrinsics.checkExpressionValueIsNotNull(llDepartureDelay3, "viewHolder.itemView.llDepartureDelay");
                llDepartureDelay3.setVisibility(View.VISIBLE);
        }

        // Runs after the switch, so on the header row these titles replace the lane name, plate
        // and data1/data2 values written above. The detail cells and sub-row visibilities set
        // earlier still apply to row 0.
        if (position == 0) {
            TextView routeTitle = viewHolder.itemView.findViewById(R.id.route);
            Intrinsics.checkExpressionValueIsNotNull(routeTitle, "viewHolder.itemView.route");
            routeTitle.setText(item.getName());
            TextView plateNumberTitle = viewHolder.itemView.findViewById(R.id.plate_number);
            Intrinsics.checkExpressionValueIsNotNull(plateNumberTitle, "viewHolder.itemView.plate_number");
            plateNumberTitle.setText(item.getName1());
            TextView data1Title = viewHolder.itemView.findViewById(R.id.data1);
            Intrinsics.checkExpressionValueIsNotNull(data1Title, "viewHolder.itemView.data1");
            data1Title.setText(item.getName2());
            TextView data2Title = viewHolder.itemView.findViewById(R.id.data2);
            Intrinsics.checkExpressionValueIsNotNull(data2Title, "viewHolder.itemView.data2");
            data2Title.setText(item.getName3());
        }

    }

    /**
     * Ignores the header row. For other rows, collapsing is immediate. Expanding first shows a
     * loading view and queries the wrong-send percent by the item's scan code, then toggles and
     * rebinds when the response arrives.
     */
    public void onItemClick(final RecyclerViewAdapter.ViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        if (position <= 0) {
            // the header row is not expandable
        } else {
            final Departure item = this.getItem(position);
            // Only the unchecked-to-checked direction hits the network. For example, the first tap
            // on row 3 fetches, the second tap collapses locally, and a third tap fetches again.
            if (!item.getChecked()) {
                CommonKt.appManager().showLoadingView(this.fragment.requireActivity(), CommonKt.appManager().getString(R.string.loading_data), false);
                // The observer is tied to the fragment's lifecycle. The captured position is the
                // one at click time and is reused for notifyItemChanged.
                CommonKt.appManager().getHttpApi().queryWrongSendPercent(item.getScanCode()).asyncResult().observe(this.fragment, new Observer<BaseResponse<String>>() {

                    public final void onChanged(BaseResponse<String> response) {
                        // The loading view is dismissed before the response is checked, so it
                        // closes on failure as well as success.
                        CommonKt.appManager().dismissLoadingView();
                        // A null response, an unsuccessful one, or one with null data leaves the
                        // previous percent in place (possibly null, which shows an empty
                        // tvMisfitRate), but the row still expands below.
                        if (response != null && response.getSuccess() && response.getData() != null) {
                            item.setWrongSendPercent(response.getData());
                        }

                        // Toggles rather than setting true. Then notifyItemChanged rebinds the row
                        // so llDepartureList and tvMisfitRate reflect the new state.
                        item.setChecked(!item.getChecked());
                        DeparturesListAdapter.this.notifyItemChanged(position);
                    }

                });
            } else {
                // Collapsing only flips the flag and rebinds. The fetched percent stays on the
                // item and is shown again on the next expand until a new response replaces it.
                item.setChecked(!item.getChecked());
                this.notifyItemChanged(position);
            }
        }

    }

    /**
     * The flag and the callback are stored as given, and the callback may be null. Only fragment
     * is checked for null; a null fragment throws from Intrinsics before any field is assigned.
     */
    public DeparturesListAdapter(ViewFragment fragment, int type,
                                 Function2<? super View, ? super Departure, Unit> notifyDriver, boolean isNotifyDriver) {
        // Hands the row layout to the base adapter. The R.id views looked up in onBindView must
        // all exist in item_departure.
        super(R.layout.item_departure);
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        this.fragment = fragment;
        this.type = type;
        this.notifyDriver = notifyDriver;
        this.isNotifyDriver = isNotifyDriver;
    }
}
