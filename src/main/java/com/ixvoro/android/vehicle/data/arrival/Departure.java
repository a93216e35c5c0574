/*
 * Holds one departure row as a plain data object, mapping each annotated field to the JSON key of
 * the same spelling. Every field has a getter, and every field except the four name fields has a
 * setter that stores values unchecked. The constructor sets the name fields, checked and a
 * starting jobCode; everything else keeps its Java default until a setter or the JSON binding
 * fills it. wrongSendPercent and its loaded flag carry no JSON annotation and are written through
 * their own setters. No state is shared between instances and no call order is needed.
 */
package com.ixvoro.android.vehicle.data.arrival;

import com.google.gson.annotations.SerializedName;

/**
 * 发车--用数据
 */
public final class Departure {

    @SerializedName("scanType")
    private String scanType;// 扫码类型

    private boolean checked;

    @SerializedName("jobCode")
    private String jobCode;

    @SerializedName("planTime")
    private Long planTime;

    @SerializedName("laneName")
    private String laneName;

    /**
     * adjustLaneName is a separate field from laneName; nothing here derives one from the other,
     * so each must be set on its own.
     */
    @SerializedName("adjustLaneName")
    private String adjustLaneName;

    @SerializedName("pinCode")
    private String pinCode;

    @SerializedName("scanCode")
    private String scanCode;

    @SerializedName("licensePlate")
    private String licensePlate;

    @SerializedName("containerSize")
    private String containerSize;

    /**
     * cardCode and trailerCardCode are independent strings, set and read separately like the plate
     * and container size pairs.
     */
    @SerializedName("cardCode")
    private String cardCode;

    @SerializedName("trailerLicensePlate")
    private String trailerLicensePlate;

    @SerializedName("trailerContainerSize")
    private String trailerContainerSize;

    @SerializedName("contacts")
    private String contacts;

    @SerializedName("busPhone")
    private String busPhone;

    @SerializedName("trailerCardCode")
    private String trailerCardCode;

    /**
     * emptyVolume, weight and volume are text; the class never parses them, so numeric use is up
     * to the caller.
     */
    @SerializedName("emptyVolume")
    private String emptyVolume;

    @SerializedName("weight")
    private String weight;

    @SerializedName("volume")
    private String volume;

    @SerializedName("liveSysWeight")
    private String liveSysWeight;

    /**
     * The three live counts are primitive long: never null and 0 when unset, so a true zero and an
     * absent key read the same.
     */
    @SerializedName("liveBillCount")
    private long liveBillCount;

    @SerializedName("liveBillBagCount")
    private long liveBillBagCount;

    @SerializedName("liveBagCount")
    private long liveBagCount;

    @SerializedName("outPortType")
    private String outPortType;

    @SerializedName("nodeName")
    private String nodeName;

    @SerializedName("actualTime")
    private Long actualTime;

    /**
     * inPlanTime and inActualTime are boxed Long like the other time fields and stay null when
     * unset, so unboxing them without a check throws NullPointerException.
     */
    @SerializedName("inPlanTime")
    private Long inPlanTime;

    @SerializedName("inActualTime")
    private Long inActualTime;

    @SerializedName("inNodeName")
    private String inNodeName;

    @SerializedName("planArrTime")
    private Long planArrTime;

    /**
     * seq is a primitive int and defaults to 0 when no value is set.
     */
    @SerializedName("seq")
    private int seq;

    @SerializedName("actualArrTime")
    private Long actualArrTime;

    @SerializedName("remainMinute")
    private String remainMinute;

    @SerializedName("delay")
    private String delay;

    /**
     * The four strings are stored in order as name, name1, name2 and name3. Only the constructor
     * set them.
     */
    public Departure(String name, String name1, String name2, String name3, boolean checked) {
        // jobCode is the only data field given a starting value, so getJobCode on an instance
        // built here returns a non-null string until setJobCode replaces it. An instance Gson
        // creates without running this constructor gets jobCode only from the JSON.
        this.jobCode = "";
        // The name fields are final, so they must be assigned here and cannot change afterwards.
        this.name = name;
        this.name1 = name1;
        this.name2 = name2;
        this.name3 = name3;
        // checked starts with the caller's value and can be flipped later through setChecked.
        this.checked = checked;
    }

    public final Long getActualArrTime() {
        return actualArrTime;
    }

    public final Long getActualTime() {
        return actualTime;
    }

    public final String getAdjustLaneName() {
        return adjustLaneName;
    }

    public final String getBusPhone() {
        return busPhone;
    }

    public final String getCardCode() {
        return cardCode;
    }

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

    public final String getEmptyVolume() {
        return emptyVolume;
    }

    public final Long getInActualTime() {
        return inActualTime;
    }

    public final String getInNodeName() {
        return inNodeName;
    }

    public final Long getInPlanTime() {
        return inPlanTime;
    }

    public final String getJobCode() {
        return jobCode;
    }

    public final String getLaneName() {
        return laneName;
    }

    public final String getLicensePlate() {
        return licensePlate;
    }

    public final long getLiveBagCount() {
        return liveBagCount;
    }

    public final long getLiveBillBagCount() {
        return liveBillBagCount;
    }

    public final long getLiveBillCount() {
        return liveBillCount;
    }

    public final String getLiveSysWeight() {
        return liveSysWeight;
    }


    /**
     * Returns the constructor value unchanged, which may be null; there is no setter for it.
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

    public final String getNodeName() {
        return nodeName;
    }

    public final String getOutPortType() {
        return outPortType;
    }

    public final String getPinCode() {
        return pinCode;
    }

    public final Long getPlanArrTime() {
        return planArrTime;
    }

    public final Long getPlanTime() {
        return planTime;
    }

    public final String getRemainMinute() {
        return remainMinute;
    }

    public final String getScanCode() {
        return scanCode;
    }

    public final String getScanType() {
        return scanType;
    }

    public final int getSeq() {
        return seq;
    }

    public final String getTrailerCardCode() {
        return trailerCardCode;
    }

    public final String getTrailerContainerSize() {
        return trailerContainerSize;
    }

    public final String getTrailerLicensePlate() {
        return trailerLicensePlate;
    }

    public final String getVolume() {
        return volume;
    }

    public final String getWeight() {
        return weight;
    }

    public final void setActualArrTime(Long actualArrTime) {
        this.actualArrTime = actualArrTime;
    }

    public final void setActualTime(Long actualTime) {
        this.actualTime = actualTime;
    }

    public final void setAdjustLaneName(String adjustLaneName) {
        this.adjustLaneName = adjustLaneName;
    }

    public final void setBusPhone(String busPhone) {
        this.busPhone = busPhone;
    }

    public final void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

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

    public final void setEmptyVolume(String emptyVolume) {
        this.emptyVolume = emptyVolume;
    }

    public final void setInActualTime(Long inActualTime) {
        this.inActualTime = inActualTime;
    }

    public final void setInNodeName(String inNodeName) {
        this.inNodeName = inNodeName;
    }

    public final void setInPlanTime(Long inPlanTime) {
        this.inPlanTime = inPlanTime;
    }

    /**
     * Accepts null, which replaces the non-null starting value set by the constructor.
     */
    public final void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public final void setLaneName(String laneName) {
        this.laneName = laneName;
    }

    public final void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public final void setLiveBagCount(long liveBagCount) {
        this.liveBagCount = liveBagCount;
    }

    public final void setLiveBillBagCount(long liveBillBagCount) {
        this.liveBillBagCount = liveBillBagCount;
    }

    public final void setLiveBillCount(long liveBillCount) {
        this.liveBillCount = liveBillCount;
    }

    public final void setLiveSysWeight(String liveSysWeight) {
        this.liveSysWeight = liveSysWeight;
    }

    public final void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public final void setOutPortType(String outPortType) {
        this.outPortType = outPortType;
    }

    public final void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public final void setPlanArrTime(Long planArrTime) {
        this.planArrTime = planArrTime;
    }

    public final void setPlanTime(Long planTime) {
        this.planTime = planTime;
    }

    public final void setRemainMinute(String remainMinute) {
        this.remainMinute = remainMinute;
    }

    public final void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    public final void setScanType(String scanType) {
        this.scanType = scanType;
    }

    /**
     * Accepts any int; no range is checked.
     */
    public final void setSeq(int seq) {
        this.seq = seq;
    }

    public final void setTrailerCardCode(String trailerCardCode) {
        this.trailerCardCode = trailerCardCode;
    }

    public final void setTrailerContainerSize(String trailerContainerSize) {
        this.trailerContainerSize = trailerContainerSize;
    }

    public final void setTrailerLicensePlate(String trailerLicensePlate) {
        this.trailerLicensePlate = trailerLicensePlate;
    }

    public final void setVolume(String volume) {
        this.volume = volume;
    }

    public final void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Returns null until setWrongSendPercent or a JSON key named wrongSendPercent supplies a
     * value.
     */
    public final String getWrongSendPercent() {
        return wrongSendPercent;
    }

    public final void setWrongSendPercent(String wrongSendPercent) {
        this.wrongSendPercent = wrongSendPercent;
    }

    /**
     * Reports the separate loaded flag, which is false by default. setWrongSendPercent does not
     * update it, so the caller must set both.
     */
    public final boolean getWrongSendPercentLoaded() {
        return wrongSendPercentLoaded;
    }

    /**
     * Sets the flag alone; wrongSendPercent keeps whatever value it had, null included.
     */
    public final void setWrongSendPercentLoaded(boolean wrongSendPercentLoaded) {
        this.wrongSendPercentLoaded = wrongSendPercentLoaded;
    }

    private String wrongSendPercent;

    private boolean wrongSendPercentLoaded;

    /**
     * These hold the column titles of the list's header row: route, plate and the two data
     * columns.
     */
    private final String name;

    /**
     * name1 to name3 follow the same rule as name: they are assigned once in the constructor, then
     * read through getName1 to getName3.
     */
    private final String name1;

    private final String name2;

    private final String name3;

}
