/*
 * Groups the arrival rows of one response into four separately bound lists. Each list is mapped to
 * the JSON key of the same name and exposed through a plain getter and setter. A key missing from
 * the JSON leaves its list null rather than empty.
 */
package com.ixvoro.android.vehicle.data.arrival;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class ArrivalData {

    /**
     * Declared as ArrayList while the other three use List, so its getter and setter accept and
     * return only ArrayList.
     */
    @SerializedName("shouldArrButNotList")
    private ArrayList<Arrival> shouldArrButNotList;

    @SerializedName("shouldArrAndArrivedList")
    private List<Arrival> shouldArrAndArrivedList;

    @SerializedName("planNotArrList")
    private List<Arrival> planNotArrList;

    @SerializedName("planArrList")
    private List<Arrival> planArrList;

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public final List<Arrival> getPlanArrList() {
        return planArrList;
    }

    public final List<Arrival> getPlanNotArrList() {
        return planNotArrList;
    }

    public final List<Arrival> getShouldArrAndArrivedList() {
        return shouldArrAndArrivedList;
    }

    public final ArrayList<Arrival> getShouldArrButNotList() {
        return shouldArrButNotList;
    }

    public final void setPlanArrList(List<Arrival> planArrList) {
        this.planArrList = planArrList;
    }

    public final void setPlanNotArrList(List<Arrival> planNotArrList) {
        this.planNotArrList = planNotArrList;
    }

    public final void setShouldArrAndArrivedList(List<Arrival> shouldArrAndArrivedList) {
        this.shouldArrAndArrivedList = shouldArrAndArrivedList;
    }

    public final void setShouldArrButNotList(ArrayList<Arrival> shouldArrButNotList) {
        this.shouldArrButNotList = shouldArrButNotList;
    }
}
