/*
 * Binds the four text columns of each arrival row from an Arrival. The position and the tab type
 * fixed at construction choose which fields appear, and row taps are overridden to do nothing.
 */
package com.ixvoro.android.vehicle.view.fragment.arrival.adapter;

import android.widget.TextView;

import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.data.arrival.Arrival;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lists arrivals for one of four tabs, chosen by type. Row 0 is the header row; types 1 and 2 show
 * the planned and expected arrival, types 3 and 4 the actual arrival and the unloading wait.
 */
public final class ArrivalListAdapter extends RecyclerViewAdapter<Arrival> {
    /**
     * The tab type; onBindView handles the values 1 to 4.
     */
    private final int type;

    public ArrivalListAdapter(final int type) {
        super(R.layout.item_arrival);
        this.type = type;
    }

    public void onBindView(final RecyclerViewAdapter.ViewHolder viewHolder, final int position) {
        // Throws at once if the holder is null.
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        // getItem returns null out of range; positions passed in by onBindViewHolder stay within
        // getItemCount.
        final Arrival item = this.getItem(position);
        final TextView route = viewHolder.itemView.findViewById(R.id.route);
        Intrinsics.checkNotNullExpressionValue(route, "viewHolder.itemView.route");
        final TextView plateNumber = viewHolder.itemView.findViewById(R.id.plate_number);
        Intrinsics.checkNotNullExpressionValue(plateNumber, "viewHolder.itemView.plate_number");
        final TextView data1 = viewHolder.itemView.findViewById(R.id.data1);
        Intrinsics.checkNotNullExpressionValue(data1, "viewHolder.itemView.data1");
        final TextView data2 = viewHolder.itemView.findViewById(R.id.data2);
        Intrinsics.checkNotNullExpressionValue(data2, "viewHolder.itemView.data2");
        // Position 0 reads the header labels name to name3 rather than arrival fields, so the data
        // list must start with a header entry.
        if (position == 0) { // 标题
            route.setText(item.getName());
            plateNumber.setText(item.getName1());
            data1.setText(item.getName2());
            data2.setText(item.getName3());
        } else {
            route.setText(item.getLaneName());
            plateNumber.setText(item.getLicensePlate());
            switch (this.type) {
                case 1:
                case 2:
                    data1.setText(CommonKt.formatDate(item.getPlanTime()));
                    data2.setText(CommonKt.formatDate(item.getPreArrTime()));
                    break;
                case 3:
                case 4:
                    data1.setText(CommonKt.formatDate(item.getActualTime()));
                    // The unloading wait is shown as the text it arrives in, without date
                    // formatting.
                    data2.setText(item.getUnloadWaitingDuration());
                    break;
            }
        }
    }

    /**
     * Rows do nothing when tapped.
     */
    public void onItemClick(final RecyclerViewAdapter.ViewHolder holder, final int position) {
        // The check only rejects a null holder; the empty body leaves taps with no effect.
        Intrinsics.checkNotNullParameter(holder, "holder");
    }
}
