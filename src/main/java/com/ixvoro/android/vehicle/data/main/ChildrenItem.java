/*
 * Plain bean for one entry of a MenuItem's items list: a key, name, route and title, plus its own
 * list of ElementItem. There are no defaults or null checks, so every field is null until set, and
 * the list is kept as the reference passed in.
 */
package com.ixvoro.android.vehicle.data.main;

import java.util.List;

public final class ChildrenItem {
    private List<ElementItem> elementItems;

    public final List<ElementItem> getElementItems() {
        return this.elementItems;
    }

    public final void setElementItems(List<ElementItem> elementItems) {
        this.elementItems = elementItems;
    }

    private String key;

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    private String name;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    private String route;

    public final String getRoute() {
        return this.route;
    }

    public final void setRoute(String route) {
        this.route = route;
    }

    private String title;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
