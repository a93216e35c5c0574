package com.ixvoro.android.vehicle.data.main;

import java.util.List;

/**
 * The menu tree reply: items lists the top-level MenuItem entries; null until set.
 */
public final class NewMenuTree {
    private List<MenuItem> items;

    public final List<MenuItem> getItems() {
        return this.items;
    }

    public final void setItems(List<MenuItem> items) {
        this.items = items;
    }
}
