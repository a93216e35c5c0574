/*
 * Holds one arrival row as a plain data object: each @SerializedName annotation ties a field to
 * the JSON key spelled the same way. Every field has a getter, and every field except the four
 * name fields has a setter that stores the value with no check or conversion. The constructor sets
 * only name through name3 and checked. Every other field keeps its Java default until a setter or
 * the JSON binding fills it: null for the boxed and String fields, 0 for the long and int ones. No
 * state is shared between instances, and the methods need no call order.
 */
package com.ixvoro.android.vehicle.data.arrival;

import com.google.gson.annotations.SerializedName;

/**
 *
 * 到车--用数据
 */
public final class Arrival {

    /**
     * 多选状态
     */
    private boolean checked;

    /**
     * Gson fills these objects. The class has no no-argument constructor, so Gson builds instances
     * without running the constructor. As a result, name through name3 stay null and checked
     * stays false unless the JSON itself carries those keys.
     */
    @SerializedName("detailId")
    private Long detailId;

    /**
     * Codes and names such as pinCode, jobCode and scanCode are kept exactly as received; nothing
     * here trims, validates or compares them.
     */
    @SerializedName("pinCode")
    private String pinCode;

    @SerializedName("jobCode")
    private String jobCode;

    @SerializedName("jobId")
    private Long jobId;

    @SerializedName("scanCode")
    private String scanCode;

    @SerializedName("licensePlate")
    private String licensePlate;

    /**
     * Volume and weight are kept as text, not numbers, so any arithmetic or sorting on them needs
     * the caller to parse the string and handle null or malformed values.
     */
    @SerializedName("volume")
    private String volume;

    /**
     * billCount, bagCount and bagBillCount are boxed Long, so they are null when unset. Passing
     * getBillCount straight into a long variable then throws NullPointerException on unboxing.
     */
    @SerializedName("billCount")
    private Long billCount;

    @SerializedName("weight")
    private String weight;

    @SerializedName("bagCount")
    private Long bagCount;

    @SerializedName("containerSize")
    private String containerSize;

    @SerializedName("trailerLicensePlate")
    private String trailerLicensePlate;

    @SerializedName("trailerContainerSize")
    private String trailerContainerSize;

    @SerializedName("depId")
    private Long depId;

    @SerializedName("nodeId")
    private Long nodeId;

    @SerializedName("nodeName")
    private String nodeName;

    @SerializedName("depWeight")
    private String depWeight;

    /**
     * depBillCount, depBagCount and depBagBillCount are primitive long, unlike the boxed counts
     * above. They are never null and read 0 when unset, so a real count of 0 and a missing key
     * look the same.
     */
    @SerializedName("depBillCount")
    private long depBillCount;

    @SerializedName("depBagCount")
    private long depBagCount;

    @SerializedName("depBagBillCount")
    private long depBagBillCount;

    /**
     * All time fields here are boxed Long and stay null when unset: scanTime, planTime, actualTime
     * and the three pre times. Callers must check them before unboxing or comparing.
     */
    @SerializedName("scanTime")
    private Long scanTime;

    @SerializedName("unloadStatus")
    private String unloadStatus;

    @SerializedName("laneName")
    private String laneName;

    @SerializedName("bagBillCount")
    private Long bagBillCount;

    @SerializedName("planTime")
    private Long planTime;

    @SerializedName("actualTime")
    private Long actualTime;

    /**
     * remainMinute and delay are stored as strings rather than numbers, so the class does no
     * arithmetic with them and keeps whatever text the source sent.
     */
    @SerializedName("remainMinute")
    private String remainMinute;

    @SerializedName("delay")
    private String delay;

    @SerializedName("exp")
    private String exp;

    @SerializedName("liveSysWeight")
    private String liveSysWeight;

    @SerializedName("type")
    private String type;

    @SerializedName("contacts")
    private String contacts;

    @SerializedName("busPhone")
    private String busPhone;

    @SerializedName("inPortType")
    private String inPortType;

    /**
     * seq is a primitive int, so it defaults to 0 and cannot signal absence; 0 may be a real value
     * or simply mean unset.
     */
    @SerializedName("seq")
    private int seq;

    @SerializedName("unloadWaitingDuration")
    private String unloadWaitingDuration;

    @SerializedName("preArrTime")
    private Long preArrTime;

    @SerializedName("prePlanTime")
    private Long prePlanTime;

    @SerializedName("preActualTime")
    private Long preActualTime;

    /**
     * 车次未到车超时时长
     */
    @SerializedName("overTimeDurationForUnarrived")
    private String overTimeDurationForUnarrived;

    /**
     * Sets only the four final name fields and checked. For example, new Arrival("a", "b", "c",
     * "d", false) returns null from getJobCode and getPlanTime, and 0 from getSeq and
     * getDepBillCount, until setters run.
     */
    public Arrival(String name, String name1, String name2, String name3, boolean checked) {
        // The name fields are final, so this constructor is the only place Java allows them to be
        // assigned, and the class offers no setters for them.
        this.name = name;
        this.name1 = name1;
        this.name2 = name2;
        this.name3 = name3;
        // checked is the one constructor argument that stays changeable afterwards, through
        // setChecked.
        this.checked = checked;
    }

    public final Long getActualTime() {
        return actualTime;
    }

    public final Long getBagBillCount() {
        return bagBillCount;
    }

    public final Long getBagCount() {
        return bagCount;
    }

    public final Long getBillCount() {
        return billCount;
    }

    public final String getBusPhone() {
        return busPhone;
    }

    /**
     * Returns the selection flag as last set by the constructor, setChecked or the JSON key
     * checked; it is false when none of these set it.
     */
    public final boolean getChecked() {
        return checked;
    }

    public final String getContacts() {
        return contacts;
    }

    public final String getContainerSize() {
        return containerSize;
    }

    public final String getDelay() {
        return delay;
    }

    /**
     * Returns a primitive long, so callers get 0 rather than null when the value was never set.
     */
    public final long getDepBagBillCount() {
        return depBagBillCount;
    }

    public final long getDepBagCount() {
        return depBagCount;
    }

    public final long getDepBillCount() {
        return depBillCount;
    }

    public final Long getDepId() {
        return depId;
    }

    public final String getDepWeight() {
        return depWeight;
    }

    public final Long getDetailId() {
        return detailId;
    }

    public final String getExp() {
        return exp;
    }

    public final String getInPortType() {
        return inPortType;
    }

    public final String getJobCode() {
        return jobCode;
    }

    public final Long getJobId() {
        return jobId;
    }

    public final String getLaneName() {
        return laneName;
    }

    public final String getLicensePlate() {
        return licensePlate;
    }

    public final String getLiveSysWeight() {
        return liveSysWeight;
    }

    /**
     * Returns the value passed to the constructor, which may be null; no setter exists to change
     * it later.
     */
    public final String getName() {
        return name;
    }

    public final String getName1() {
        return name1;
    }

    public final String getName2() {
        return name2;
    }

    public final String getName3() {
        return name3;
    }

    public final Long getNodeId() {
        return nodeId;
    }

    public final String getNodeName() {
        return nodeName;
    }

    public final String getOverTimeDurationForUnarrived() {
        return overTimeDurationForUnarrived;
    }

    public final String getPinCode() {
        return pinCode;
    }

    public final Long getPlanTime() {
        return planTime;
    }

    public final Long getPreActualTime() {
        return preActualTime;
    }

    public final Long getPreArrTime() {
        return preArrTime;
    }

    public final Long getPrePlanTime() {
        return prePlanTime;
    }

    public final String getRemainMinute() {
        return remainMinute;
    }

    public final String getScanCode() {
        return scanCode;
    }

    public final Long getScanTime() {
        return scanTime;
    }

    public final int getSeq() {
        return seq;
    }

    public final String getTrailerContainerSize() {
        return trailerContainerSize;
    }

    public final String getTrailerLicensePlate() {
        return trailerLicensePlate;
    }

    public final String getType() {
        return type;
    }

    public final String getUnloadStatus() {
        return unloadStatus;
    }

    public final String getUnloadWaitingDuration() {
        return unloadWaitingDuration;
    }

    public final String getVolume() {
        return volume;
    }

    public final String getWeight() {
        return weight;
    }

    /**
     * Accepts null, which makes getActualTime return null again; no check ties actualTime to
     * planTime.
     */
    public final void setActualTime(Long actualTime) {
        this.actualTime = actualTime;
    }

    public final void setBagBillCount(Long bagBillCount) {
        this.bagBillCount = bagBillCount;
    }

    public final void setBagCount(Long bagCount) {
        this.bagCount = bagCount;
    }

    public final void setBillCount(Long billCount) {
        this.billCount = billCount;
    }

    public final void setBusPhone(String busPhone) {
        this.busPhone = busPhone;
    }

    /**
     * Changes only this object's flag; no other instance is touched.
     */
    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public final void setContainerSize(String containerSize) {
        this.containerSize = containerSize;
    }

    public final void setDelay(String delay) {
        this.delay = delay;
    }

    public final void setDepBagBillCount(long depBagBillCount) {
        this.depBagBillCount = depBagBillCount;
    }

    public final void setDepBagCount(long depBagCount) {
        this.depBagCount = depBagCount;
    }

    public final void setDepBillCount(long depBillCount) {
        this.depBillCount = depBillCount;
    }

    public final void setDepId(Long depId) {
        this.depId = depId;
    }

    public final void setDepWeight(String depWeight) {
        this.depWeight = depWeight;
    }

    public final void setDetailId(Long detailId) {
        this.detailId = detailId;
    }

    public final void setExp(String exp) {
        this.exp = exp;
    }

    public final void setInPortType(String inPortType) {
        this.inPortType = inPortType;
    }

    public final void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public final void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public final void setLaneName(String laneName) {
        this.laneName = laneName;
    }

    public final void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public final void setLiveSysWeight(String liveSysWeight) {
        this.liveSysWeight = liveSysWeight;
    }

    public final void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public final void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public final void setOverTimeDurationForUnarrived(String overTimeDurationForUnarrived) {
        this.overTimeDurationForUnarrived = overTimeDurationForUnarrived;
    }

    public final void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public final void setPlanTime(Long planTime) {
        this.planTime = planTime;
    }

    public final void setPreActualTime(Long preActualTime) {
        this.preActualTime = preActualTime;
    }

    public final void setPreArrTime(Long preArrTime) {
        this.preArrTime = preArrTime;
    }

    public final void setPrePlanTime(Long prePlanTime) {
        this.prePlanTime = prePlanTime;
    }

    public final void setRemainMinute(String remainMinute) {
        this.remainMinute = remainMinute;
    }

    public final void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    public final void setScanTime(Long scanTime) {
        this.scanTime = scanTime;
    }

    /**
     * Accepts any int, including negative values; no range is enforced.
     */
    public final void setSeq(int seq) {
        this.seq = seq;
    }

    public final void setTrailerContainerSize(String trailerContainerSize) {
        this.trailerContainerSize = trailerContainerSize;
    }

    public final void setTrailerLicensePlate(String trailerLicensePlate) {
        this.trailerLicensePlate = trailerLicensePlate;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUnloadStatus(String unloadStatus) {
        this.unloadStatus = unloadStatus;
    }

    public final void setUnloadWaitingDuration(String unloadWaitingDuration) {
        this.unloadWaitingDuration = unloadWaitingDuration;
    }

    public final void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * Stores the weight text as given, including null; no parsing or format check happens here.
     */
    public final void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * These hold the column titles of the list's header row: route, plate and the two data
     * columns.
     */
    private final String name;

    /**
     * name1 to name3 follow the same rule as name: they are assigned once in the constructor and
     * afterwards can only be read, through getName1 to getName3.
     */
    private final String name1;

    private final String name2;

    private final String name3;
}
