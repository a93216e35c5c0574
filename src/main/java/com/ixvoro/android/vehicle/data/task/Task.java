/*
 * Holds one task record that Gson fills from JSON and writes back, using the keys in the
 * @SerializedName annotations. Four final strings come only from the constructor and have no
 * setters. Every other field has a plain getter and setter with no checks between fields. The
 * exceptions are the setters for jobCode, licensePlate, pinCode and routeName, which reject null.
 * Boxed Boolean and Long fields stay null when their key is missing from the JSON. Primitive int
 * and boolean fields fall back to 0 or false instead.
 */
package com.ixvoro.android.vehicle.data.task;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;
import java.util.List;

@SuppressWarnings({"unused", "RedundantSuppression"})
public final class Task {
    @SerializedName("actualHangingNo")
    private String actualHangingNo;
    @SerializedName("actualPlateNo")
    private String actualPlateNo;
    @SerializedName("cardCode")
    private String cardCode;
    // No annotation here, so Gson still reads and writes this flag under the field's own name,
    // "checked"; it starts false.
    private boolean checked;
    // Boxed, so a missing "endPointFlag" key leaves null; callers that unbox it must check first.
    @SerializedName("endPointFlag")
    private Boolean endPointFlag;
    // Primitive, so an absent "inOut" key reads as 0 and cannot be told apart from an explicit 0.
    @SerializedName("inOut")//进出类型
    private int inOut;
    @SerializedName("isExp")
    private Boolean isExp;
    @SerializedName("isScaned")
    private Boolean isScaned;
    // The "" default is not applied when Gson creates the object (Task has no no-argument
    // constructor), so this can still be null after parsing.
    @SerializedName("jobCode")
    private String jobCode = "";
    @SerializedName("jobId")
    private Long jobId;
    @SerializedName("licensePlate")
    private String licensePlate = "";
    // These four are assigned only in the constructor and have no setters, so a Task's names
    // cannot change through this class.
    private final String name;
    private final String name1;
    private final String name2;
    private final String name3;
    @SerializedName("pinCode")
    private String pinCode = "";
    @SerializedName("planTime")
    private Long planTime;
    @SerializedName("routeName")
    private String routeName = "";
    @SerializedName("scheduleJobStatusName")
    private String scheduleJobStatusName;
    // Primitive, unlike the boxed flags around it, so a missing "isUploadSeal" key reads as false,
    // not null.
    @SerializedName("isUploadSeal")
    private boolean isUploadSeal; //是否已经上报过
    @SerializedName("sealUploadTime")
    private Date sealUploadTime; //上报时间
    @SerializedName("seal")
    private String seal; //上报封条
    // The getter hands out this same list reference, so changes made through it change this Task.
    @SerializedName("seals")
    private List<String> seals; //封条信息
    // Kept separately from seals; nothing here keeps it equal to seals.size().
    @SerializedName("sealNum")
    private int sealNum;
    // A bare Long, unlike the Date fields, and null when the key is absent.
    @SerializedName("sealTime")
    private Long sealTime;
    @SerializedName("status")
    private String status;
    @SerializedName("stopSeq")
    private int stopSeq;
    @SerializedName("isWorkDone")
    private Boolean isWorkDone;//是否已完成作业
    @SerializedName("trailerLicensePlate")
    private String trailerLicensePlate; //拖车车牌号
    @SerializedName("systemDate")
    private Date systemDate;

    // The four names are stored as given, null included; every other field keeps its default until
    // a setter or Gson fills it.
    public Task(String name, String name1, String name2, String name3) {
        this.name = name;
        this.name1 = name1;
        this.name2 = name2;
        this.name3 = name3;
    }

    public final String getActualHangingNo() {
        return this.actualHangingNo;
    }

    public final String getActualPlateNo() {
        return this.actualPlateNo;
    }

    public final String getCardCode() {
        return this.cardCode;
    }

    public final boolean getChecked() {
        return this.checked;
    }

    public final Boolean getEndPointFlag() {
        return this.endPointFlag;
    }

    public final int getInOut() {
        return this.inOut;
    }

    public final String getJobCode() {
        return this.jobCode;
    }

    public final Long getJobId() {
        return this.jobId;
    }

    public final String getLicensePlate() {
        return this.licensePlate;
    }
    public final String getName() {
        return this.name;
    }
    public final String getName1() {
        return this.name1;
    }
    public final String getName2() {
        return this.name2;
    }

    public final String getName3() {
        return this.name3;
    }

    public final String getPinCode() {
        return this.pinCode;
    }

    public final Long getPlanTime() {
        return this.planTime;
    }

    public final String getRouteName() {
        return this.routeName;
    }

    public final String getScheduleJobStatusName() {
        return this.scheduleJobStatusName;
    }

    public final String getSeal() {
        return this.seal;
    }

    public final int getSealNum() {
        return this.sealNum;
    }

    public final Long getSealTime() {
        return this.sealTime;
    }

    public final Date getSealUploadTime() {
        return this.sealUploadTime;
    }

    public final List<String> getSeals() {
        return this.seals;
    }

    public final String getStatus() {
        return this.status;
    }

    public final int getStopSeq() {
        return this.stopSeq;
    }

    public final Date getSystemDate() {
        return this.systemDate;
    }

    public final String getTrailerLicensePlate() {
        return this.trailerLicensePlate;
    }

    // May return null, so Boolean.TRUE.equals(isExp()) avoids an unboxing NullPointerException.
    public final Boolean isExp() {
        return this.isExp;
    }

    public final Boolean isScaned() {
        return this.isScaned;
    }

    public final boolean isUploadSeal() {
        return this.isUploadSeal;
    }

    public final Boolean isWorkDone() {
        return this.isWorkDone;
    }

    public final void setActualHangingNo(String actualHangingNo) {
        this.actualHangingNo = actualHangingNo;
    }

    public final void setActualPlateNo(String actualPlateNo) {
        this.actualPlateNo = actualPlateNo;
    }

    public final void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setEndPointFlag(Boolean endPointFlag) {
        this.endPointFlag = endPointFlag;
    }

    // Stores null as given, which makes isExp() return null again.
    public final void setExp(Boolean isExp) {
        this.isExp = isExp;
    }

    public final void setInOut(int inOut) {
        this.inOut = inOut;
    }

    
    // The Kotlin intrinsic throws if jobCode is null, so this setter can never store null, though
    // Gson parsing still can.
    public final void setJobCode(String jobCode) {
        Intrinsics.checkNotNullParameter(jobCode, "<set-?>");
        this.jobCode = jobCode;
    }

    public final void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    
    // Throws on null, like setJobCode; the other setters accept null.
    public final void setLicensePlate(String licensePlate) {
        Intrinsics.checkNotNullParameter(licensePlate, "<set-?>");
        this.licensePlate = licensePlate;
    }

    
    // Throws on null.
    public final void setPinCode(String pinCode) {
        Intrinsics.checkNotNullParameter(pinCode, "<set-?>");
        this.pinCode = pinCode;
    }

    public final void setPlanTime(Long planTime) {
        this.planTime = planTime;
    }

    
    // Throws on null.
    public final void setRouteName(String routeName) {
        Intrinsics.checkNotNullParameter(routeName, "<set-?>");
        this.routeName = routeName;
    }

    // Accepts null, which makes isScaned() return null.
    public final void setScaned(Boolean isScaned) {
        this.isScaned = isScaned;
    }

    public final void setScheduleJobStatusName(String scheduleJobStatusName) {
        this.scheduleJobStatusName = scheduleJobStatusName;
    }

    public final void setSeal(String seal) {
        this.seal = seal;
    }

    public final void setSealNum(int sealNum) {
        this.sealNum = sealNum;
    }

    public final void setSealTime(Long sealTime) {
        this.sealTime = sealTime;
    }

    public final void setSealUploadTime(Date sealUploadTime) {
        this.sealUploadTime = sealUploadTime;
    }

    // Stores the caller's list itself, so later changes to that list show through getSeals().
    public final void setSeals(List<String> seals) {
        this.seals = seals;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setStopSeq(int stopSeq) {
        this.stopSeq = stopSeq;
    }

    public final void setSystemDate(Date systemDate) {
        this.systemDate = systemDate;
    }

    public final void setTrailerLicensePlate(String trailerLicensePlate) {
        this.trailerLicensePlate = trailerLicensePlate;
    }

    // Sets the primitive flag that isUploadSeal() reads; there is no null state.
    public final void setUploadSeal(boolean isUploadSeal) {
        this.isUploadSeal = isUploadSeal;
    }

    // Accepts null, so isWorkDone() can return null.
    public final void setWorkDone(Boolean isWorkDone) {
        this.isWorkDone = isWorkDone;
    }
}
