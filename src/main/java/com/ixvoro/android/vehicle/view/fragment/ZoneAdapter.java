/*
 * Shows a list of zones and allows at most one to be selected, tracked as an index into the
 * adapter's items. Binding compares each row's position with that index to pick the background and
 * group visibility, and chooses an icon from the zone code. A click toggles the selection and
 * redraws every row. The selection can also be set directly, without a redraw, before data is
 * bound. The fragment reads the selection back through getCheckedItem.
 */
package com.ixvoro.android.vehicle.view.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;

import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.data.login.ZoneResponse;

import kotlin.jvm.internal.Intrinsics;

public final class ZoneAdapter extends RecyclerViewAdapter<ZoneResponse> {
    /**
     * -1 means no selection; any other value is an adapter position.
     */
    private int checkedPosition = -1;

    /**
     * Package-private, so only code in this package, such as the fragment, builds it with its row
     * layout.
     */
    ZoneAdapter(int layoutRes) {
        super(layoutRes);
    }

    /**
     * Passes the stored index to getItem; with no selection that is -1, and the fragment treats a
     * null result as nothing chosen.
     */
    public final ZoneResponse getCheckedItem() {
        return getItem(checkedPosition);
    }

    @Override
    public void onBindView(RecyclerViewAdapter.ViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        // Exactly one row matches the stored position; with -1 none does, so every row draws
        // unselected.
        boolean checked = checkedPosition == position;
        ZoneResponse item = getItem(position);
        View holderView = viewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(holderView, "viewHolder.itemView");
        Group group = holderView.findViewById(R.id.vZoneBg);
        Intrinsics.checkNotNullExpressionValue(group, "viewHolder.itemView.vZoneBg");
        // GONE rather than INVISIBLE, so unselected rows give the group no layout space.
        group.setVisibility(checked ? View.VISIBLE : View.GONE);
        View zoneView = viewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(zoneView, "viewHolder.itemView");
        zoneView.findViewById(R.id.rlZone).setBackgroundResource(checked ? R.drawable.gray_bg_pressed : R.drawable.gray_bg);
        // The icon is set only for the codes "BTR" and "BEX". Any other code shows none, so a
        // reused row never keeps another zone's image.
        ((ImageView) viewHolder.itemView.findViewById(R.id.ivZone)).setImageDrawable(null);
        // Intrinsics.areEqual handles null, so a zone without a code falls through and keeps the
        // cleared icon.
        String zoneCode = item.getZoneCode();
        if (Intrinsics.areEqual(zoneCode, "BTR")) {
            View btrView = viewHolder.itemView;
            Intrinsics.checkNotNullExpressionValue(btrView, "viewHolder.itemView");
            ((ImageView) btrView.findViewById(R.id.ivZone)).setImageResource(R.drawable.btr);
            // Returning here skips the BEX check; "BTR" and "BEX" cannot both apply.
            return;
        }
        if (Intrinsics.areEqual(zoneCode, "BEX")) {
            View bexView = viewHolder.itemView;
            Intrinsics.checkNotNullExpressionValue(bexView, "viewHolder.itemView");
            ((ImageView) bexView.findViewById(R.id.ivZone)).setImageResource(R.drawable.bex);
        }
    }

    @Override
    public void onItemClick(RecyclerViewAdapter.ViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        // The base handler runs before the selection changes, so it sees the old checkedPosition.
        super.onItemClick(viewHolder, position);
        // Clicking the checked item again clears the selection
        if (checkedPosition == position) {
            checkedPosition = -1;
        } else {
            checkedPosition = position;
        }
        // A full refresh redraws both the row that lost the selection and the one that gained it.
        // Example: with row 2 selected, a click on row 5 makes 2 plain and 5 highlighted.
        notifyDataSetChanged();
    }

    /**
     * Does not notify or range-check; it takes effect on the next bind, which is why the fragment
     * calls it before setDataList.
     */
    public final void setCheckedItem(int position) {
        this.checkedPosition = position;
    }
}
