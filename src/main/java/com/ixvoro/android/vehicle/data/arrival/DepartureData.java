/*
 * Groups the departure rows of one response into four separately bound lists, one per JSON key of
 * the same spelling, with plain getters and setters. A missing key leaves that list null.
 */
package com.ixvoro.android.vehicle.data.arrival;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class DepartureData {

    /**
     * Only this list is typed ArrayList, so its setter rejects other List implementations at
     * compile time.
     */
    @SerializedName("shouldGoButNotList")
    private ArrayList<Departure> shouldGoButNotList;

    @SerializedName("shouldGoAndGoneList")
    private List<Departure> shouldGoAndGoneList;

    @SerializedName("planNotGOList")
    private List<Departure> planNotGOList;

    @SerializedName("planGoList")
    private List<Departure> planGoList;

    /**
     * Getters hand back the stored list, not a copy, so edits made through them are visible here.
     */
    public final List<Departure> getPlanGoList() {
        return planGoList;
    }

    public final List<Departure> getPlanNotGOList() {
        return planNotGOList;
    }

    public final List<Departure> getShouldGoAndGoneList() {
        return shouldGoAndGoneList;
    }

    public final ArrayList<Departure> getShouldGoButNotList() {
        return shouldGoButNotList;
    }

    public final void setPlanGoList(List<Departure> planGoList) {
        this.planGoList = planGoList;
    }

    public final void setPlanNotGOList(List<Departure> planNotGOList) {
        this.planNotGOList = planNotGOList;
    }

    public final void setShouldGoAndGoneList(List<Departure> shouldGoAndGoneList) {
        this.shouldGoAndGoneList = shouldGoAndGoneList;
    }

    public final void setShouldGoButNotList(ArrayList<Departure> shouldGoButNotList) {
        this.shouldGoButNotList = shouldGoButNotList;
    }
}
