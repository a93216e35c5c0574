/*
 * Pairs the expType and expValue strings that Gson maps by those keys. Both stay null until set,
 * and the setters take null.
 */
package com.ixvoro.android.vehicle.data.task;

import com.google.gson.annotations.SerializedName;

public final class ExpType {
    @SerializedName("expType")
    private String expType;

    public final String getExpType() {
        return this.expType;
    }

    public final void setExpType(String expType) {
        this.expType = expType;
    }

    @SerializedName("expValue")
    private String expValue;

    public final String getExpValue() {
        return this.expValue;
    }

    public final void setExpValue(String expValue) {
        this.expValue = expValue;
    }
}
