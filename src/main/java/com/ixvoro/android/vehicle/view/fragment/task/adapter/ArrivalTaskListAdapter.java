/*
 * Binds Task items into the item_arrival_task row layout, filling four text views: route,
 * plate_number, data1 and data2. Position 0 is bound from the getName to getName3 fields. Every
 * other row is bound from route, plate, plan time and one extra field, and the int given to the
 * constructor picks that extra field. Clicks are received but only checked for null.
 */
package com.ixvoro.android.vehicle.view.fragment.task.adapter;

import android.view.View;
import android.widget.TextView;

import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.data.task.Task;

import kotlin.jvm.internal.Intrinsics;

public final class ArrivalTaskListAdapter extends RecyclerViewAdapter<Task> {
    /**
     * These are the list modes passed to the constructor. The waiting modes (1 and 3) share one
     * data2 binding, and the done modes (2 and 4) share another.
     */
    public static final int TYPE_ARRIVAL_WAITING = 1;
    public static final int TYPE_ARRIVAL_DONE = 2;
    public static final int TYPE_DEPARTURE_WAITING = 3;
    public static final int TYPE_DEPARTURE_DONE = 4;
    /**
     * Fixed for the adapter's lifetime, and it only decides what data2 shows in rows after
     * position 0.
     */
    private final int type;

    public ArrivalTaskListAdapter(final int type) {
        super(R.layout.item_arrival_task);

        this.type = type;
    }

    public void onBindView(final RecyclerViewAdapter.ViewHolder viewHolder, final int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");

        final Task item = this.getItem(position);
        // Row 0 comes from getItem(0) like any other row, so the first Task in the list must carry
        // the header text in its getName to getName3 fields.
        if (position == 0) { // 标题
            final TextView route = viewHolder.itemView.findViewById(R.id.route);
            Intrinsics.checkNotNullExpressionValue(route, "viewHolder.itemView.route");
            route.setText(item.getName());
            final TextView plateNumber = viewHolder.itemView.findViewById(R.id.plate_number);
            Intrinsics.checkNotNullExpressionValue(plateNumber, "viewHolder.itemView.plate_number");
            plateNumber.setText(item.getName1());
            final TextView data1 = viewHolder.itemView.findViewById(R.id.data1);
            Intrinsics.checkNotNullExpressionValue(data1, "viewHolder.itemView.data1");
            data1.setText(item.getName2());
            final TextView data2 = viewHolder.itemView.findViewById(R.id.data2);
            Intrinsics.checkNotNullExpressionValue(data2, "viewHolder.itemView.data2");
            data2.setText(item.getName3());
        } else {
            final TextView route = viewHolder.itemView.findViewById(R.id.route);
            Intrinsics.checkNotNullExpressionValue(route, "viewHolder.itemView.route");
            route.setText(item.getRouteName());
            final TextView plateNumber = viewHolder.itemView.findViewById(R.id.plate_number);
            Intrinsics.checkNotNullExpressionValue(plateNumber, "viewHolder.itemView.plate_number");
            plateNumber.setText(item.getLicensePlate());
            final TextView data1 = viewHolder.itemView.findViewById(R.id.data1);
            Intrinsics.checkNotNullExpressionValue(data1, "viewHolder.itemView.data1");
            // Both the plan time here and the seal time below go through CommonKt.formatDate, so
            // the time columns share one format.
            data1.setText(CommonKt.formatDate(item.getPlanTime()));
            // For example, with type 3 (departure waiting) data2 shows the schedule job status
            // name, and with type 4 it shows the formatted seal time. A value outside 1 to 4
            // matches no case, so this method leaves data2 unset.
            switch (this.type) {
                case TYPE_ARRIVAL_WAITING:
                case TYPE_DEPARTURE_WAITING: {
                    TextView data2 = viewHolder.itemView.findViewById(R.id.data2);
                    Intrinsics.checkNotNullExpressionValue(data2, "viewHolder.itemView.data2");
                    data2.setText(item.getScheduleJobStatusName());
                    break;
                }

                case TYPE_ARRIVAL_DONE:
                case TYPE_DEPARTURE_DONE: {
                    TextView data2 = viewHolder.itemView.findViewById(R.id.data2);
                    Intrinsics.checkNotNullExpressionValue(data2, "viewHolder.itemView.data2");
                    data2.setText(CommonKt.formatDate(item.getSealTime()));
                    break;
                }
            }
        }
    }

    /**
     * Only checks the holder for null, so tapping a row has no further effect.
     */
    public void onItemClick(final RecyclerViewAdapter.ViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
    }
}
