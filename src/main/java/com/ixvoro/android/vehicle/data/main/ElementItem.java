/*
 * Pairs an element name with a role name. Both are null until set, and the setters accept any
 * value, null included.
 */
package com.ixvoro.android.vehicle.data.main;

public final class ElementItem {
    private String elementName;
    private String roleName;

    public final String getElementName() {
        return elementName;
    }

    public final String getRoleName() {
        return roleName;
    }

    public final void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public final void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
