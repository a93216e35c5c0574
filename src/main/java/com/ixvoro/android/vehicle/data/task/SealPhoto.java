/*
 * Bundles a count, an Image, several seal strings and a SealPhotoType for one entry, plus two tip
 * strings. Both constructors set type to SEAL, and only setType or deserialization changes it to
 * LOAD or EXCEPTION. Fields with @SerializedName map to those JSON keys. tvTipLessNumber and
 * tvTipNextStation carry no annotation, so Gson maps them by field name.
 */
package com.ixvoro.android.vehicle.data.task;

import com.google.gson.annotations.SerializedName;

public final class SealPhoto {
    @SerializedName("num")
    private Integer num;

    public final Integer getNum() {
        return this.num;
    }

    public final void setNum(Integer num) {
        this.num = num;
    }

    /**
     * Holds a nested Image that is null until set or deserialized. The reference is stored as
     * passed, so later changes to that Image show through here.
     */
    @SerializedName("photoInfoVo")
    private Image photoInfoVo;

    public final Image getPhotoInfoVo() {
        return this.photoInfoVo;
    }

    public final void setPhotoInfoVo(Image photoInfoVo) {
        this.photoInfoVo = photoInfoVo;
    }

    @SerializedName("seal")
    private String seal;

    public final String getSeal() {
        return this.seal;
    }

    public final void setSeal(String seal) {
        this.seal = seal;
    }

    @SerializedName("sealExpType")
    private String sealExpType;

    public final String getSealExpType() {
        return this.sealExpType;
    }

    public final void setSealExpType(String sealExpType) {
        this.sealExpType = sealExpType;
    }

    @SerializedName("sealExpValue")
    private String sealExpValue;

    public final String getSealExpValue() {
        return this.sealExpValue;
    }

    public final void setSealExpValue(String sealExpValue) {
        this.sealExpValue = sealExpValue;
    }

    @SerializedName("sealLocation")
    private String sealLocation;

    public final String getSealLocation() {
        return this.sealLocation;
    }

    public final void setSealLocation(String sealLocation) {
        this.sealLocation = sealLocation;
    }

    /**
     * Gson converts this enum by constant name, so a JSON value of "LOAD" becomes
     * SealPhotoType.LOAD. Gson builds the object through the no-arg constructor, so when the key
     * is absent, the SEAL set there stays.
     */
    @SerializedName("type")
    private SealPhotoType type;

    public final SealPhotoType getType() {
        return this.type;
    }

    public final void setType(SealPhotoType type) {
        this.type = type;
    }

    private String tvTipLessNumber;

    public final String getTvTipLessNumber() {
        return this.tvTipLessNumber;
    }

    public final void setTvTipLessNumber(String tvTipLessNumber) {
        this.tvTipLessNumber = tvTipLessNumber;
    }

    private String tvTipNextStation;

    public final String getTvTipNextStation() {
        return this.tvTipNextStation;
    }

    public final void setTvTipNextStation(String tvTipNextStation) {
        this.tvTipNextStation = tvTipNextStation;
    }

    /**
     * type is set here rather than in its declaration, so SEAL is the starting value for both
     * constructors.
     */
    public SealPhoto(Integer num) {
        this.num = num;
        this.type = SealPhotoType.SEAL;
    }

    /**
     * new SealPhoto() gives num null and type SEAL.
     */
    public SealPhoto() {
        this(null);
    }
}
