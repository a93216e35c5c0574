/*
 * Top level of a two-level structure: each MenuItem carries a key, a title, its own ElementItem
 * list and a list of ChildrenItem, which in turn hold ElementItem lists. All fields start null,
 * and the setters keep whatever reference they are given.
 */
package com.ixvoro.android.vehicle.data.main;

import java.util.List;

public final class MenuItem {
    private List<ChildrenItem> items;
    private List<ElementItem> elementItems;
    private String key;
    private String title;

    public final List<ElementItem> getElementItems() {
        return this.elementItems;
    }

    public final void setElementItems(List<ElementItem> elementItems) {
        this.elementItems = elementItems;
    }

    public final List<ChildrenItem> getItems() {
        return this.items;
    }

    public final void setItems(List<ChildrenItem> items) {
        this.items = items;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
