/*
 * Gson-mapped request body for executing a job at a stop, with its seal photo list. inOut and
 * onLine are primitives, so they are always sent, as 0 and false by default. jobId, scanTime and
 * stopSeq stay null until set.
 */
package com.ixvoro.android.vehicle.data;

import com.ixvoro.android.vehicle.data.task.SealPhoto;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ExecuteTaskRequest {

    @SerializedName("inOut")
    private int inOut;
    @SerializedName("jobId")
    private Long jobId;
    @SerializedName("onLine")
    private boolean onLine;
    @SerializedName("scanTime")
    private Long scanTime;
    @SerializedName("stopSeq")
    private Integer stopSeq;
    /**
     * The JSON key is vehicleExecuteJobSealInfoList, holding SealPhoto items. The setter stores
     * the caller's list reference, so later changes to that list show up in this request.
     */
    @SerializedName("vehicleExecuteJobSealInfoList")
    private List<SealPhoto> vehicleExecuteJobSealInfoList;

    public int getInOut() {
        return inOut;
    }

    public Long getJobId() {
        return jobId;
    }

    public boolean getOnLine() {
        return onLine;
    }

    public Long getScanTime() {
        return scanTime;
    }

    public Integer getStopSeq() {
        return stopSeq;
    }

    public List<SealPhoto> getVehicleExecuteJobSealInfoList() {
        return vehicleExecuteJobSealInfoList;
    }

    public void setInOut(int inOut) {
        this.inOut = inOut;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }

    public void setScanTime(Long scanTime) {
        this.scanTime = scanTime;
    }

    public void setStopSeq(Integer stopSeq) {
        this.stopSeq = stopSeq;
    }

    public void setVehicleExecuteJobSealInfoList(List<SealPhoto> vehicleExecuteJobSealInfoList) {
        this.vehicleExecuteJobSealInfoList = vehicleExecuteJobSealInfoList;
    }
}
