/*
 * Holds nine nullable strings that Gson reads from JSON and writes back under the annotated keys.
 * For both the hanging number and the plate number, one field holds the stored value and another
 * holds the reported value with a photo identifier. The class has only the implicit no-argument
 * constructor, so every field starts as null. Setters store whatever they are given, null
 * included, with no check between fields.
 */
package com.ixvoro.android.vehicle.data.task;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "RedundantSuppression"})
public final class VehicleAbnormal {
    @SerializedName("hangingNo")
    private String hangingNo;
    @SerializedName("jobCode")
    private String jobCode;
    @SerializedName("nodeCode")
    private String nodeCode;
    @SerializedName("nodeName")
    private String nodeName;
    // Kept apart from reportPlateNo; nothing here compares the two or requires them to match.
    @SerializedName("plateNo")
    private String plateNo;
    @SerializedName("reportHangingNo")
    private String reportHangingNo;
    // Holds an identifier string; this class never loads or checks the photo it names.
    @SerializedName("reportHangingPhotoUuid")
    private String reportHangingPhotoUuid;
    @SerializedName("reportPlateNo")
    private String reportPlateNo;
    @SerializedName("reportPlatePhotoUuid")
    private String reportPlatePhotoUuid;

    // Returns null until Gson or setHangingNo fills the field.
    public final String getHangingNo() {
        return this.hangingNo;
    }

    public final String getJobCode() {
        return this.jobCode;
    }

    public final String getNodeCode() {
        return this.nodeCode;
    }

    public final String getNodeName() {
        return this.nodeName;
    }

    public final String getPlateNo() {
        return this.plateNo;
    }

    public final String getReportHangingNo() {
        return this.reportHangingNo;
    }

    public final String getReportHangingPhotoUuid() {
        return this.reportHangingPhotoUuid;
    }

    public final String getReportPlateNo() {
        return this.reportPlateNo;
    }

    public final String getReportPlatePhotoUuid() {
        return this.reportPlatePhotoUuid;
    }

    // No validation; empty and null values are stored as given.
    public final void setHangingNo(String hangingNo) {
        this.hangingNo = hangingNo;
    }

    public final void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public final void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public final void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public final void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public final void setReportHangingNo(String reportHangingNo) {
        this.reportHangingNo = reportHangingNo;
    }

    public final void setReportHangingPhotoUuid(String reportHangingPhotoUuid) {
        this.reportHangingPhotoUuid = reportHangingPhotoUuid;
    }

    // Independent of reportPlatePhotoUuid; setting one never clears or changes the other.
    public final void setReportPlateNo(String reportPlateNo) {
        this.reportPlateNo = reportPlateNo;
    }

    public final void setReportPlatePhotoUuid(String reportPlatePhotoUuid) {
        this.reportPlatePhotoUuid = reportPlatePhotoUuid;
    }
}
