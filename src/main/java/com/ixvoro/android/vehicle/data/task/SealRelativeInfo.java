/*
 * Gson-mapped summary for a seal number: two Boolean switches, a package threshold, a total
 * package count, and a list of nested SealRelativeDetailInfoDTO entries. Each entry names a
 * next-stop station and has its own package count and flag. Every field is a reference type, so
 * each is null when its key is missing. Nothing here compares totalRelativePackageNumber with
 * packageNumberThreshold or checks the list.
 */
package com.ixvoro.android.vehicle.data.task;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SealRelativeInfo {
    /**
     * This boxed Boolean keeps null, false and true distinct, so
     * Boolean.TRUE.equals(getLessThanNormalTotalNumberSwitch()) is the null-safe test.
     */
    @SerializedName("lessThanNormalTotalNumberSwitch")
    private Boolean lessThanNormalTotalNumberSwitch;

    public final Boolean getLessThanNormalTotalNumberSwitch() {
        return this.lessThanNormalTotalNumberSwitch;
    }

    public final void setLessThanNormalTotalNumberSwitch(Boolean lessThanNormalTotalNumberSwitch) {
        this.lessThanNormalTotalNumberSwitch = lessThanNormalTotalNumberSwitch;
    }

    @SerializedName("nextStopSwitch")
    private Boolean nextStopSwitch;

    public final Boolean getNextStopSwitch() {
        return this.nextStopSwitch;
    }

    public final void setNextStopSwitch(Boolean nextStopSwitch) {
        this.nextStopSwitch = nextStopSwitch;
    }

    /**
     * These Integer values unbox to int only when non-null. For example, comparing a total of 12
     * to a threshold of 10 with > throws NullPointerException if either getter returns null.
     */
    @SerializedName("packageNumberThreshold")
    private Integer packageNumberThreshold;

    public final Integer getPackageNumberThreshold() {
        return this.packageNumberThreshold;
    }

    public final void setPackageNumberThreshold(Integer packageNumberThreshold) {
        this.packageNumberThreshold = packageNumberThreshold;
    }

    @SerializedName("sealNumber")
    private String sealNumber;

    public final String getSealNumber() {
        return this.sealNumber;
    }

    public final void setSealNumber(String sealNumber) {
        this.sealNumber = sealNumber;
    }

    @SerializedName("totalRelativePackageNumber")
    private Integer totalRelativePackageNumber;

    public final Integer getTotalRelativePackageNumber() {
        return this.totalRelativePackageNumber;
    }

    public final void setTotalRelativePackageNumber(Integer totalRelativePackageNumber) {
        this.totalRelativePackageNumber = totalRelativePackageNumber;
    }

    /**
     * The list reference from Gson or the setter is stored as is. A missing key gives null, not an
     * empty list, so check before iterating.
     */
    @SerializedName("wrongNextStopDetailInfoDTOS")
    private List<SealRelativeDetailInfoDTO> wrongNextStopDetailInfoDTOS;

    public final List<SealRelativeDetailInfoDTO> getWrongNextStopDetailInfoDTOS() {
        return this.wrongNextStopDetailInfoDTOS;
    }

    public final void setWrongNextStopDetailInfoDTOS(List<SealRelativeDetailInfoDTO> wrongNextStopDetailInfoDTOS) {
        this.wrongNextStopDetailInfoDTOS = wrongNextStopDetailInfoDTOS;
    }

    /**
     * Because this class is static, instances need no outer SealRelativeInfo, and Gson can create
     * them through the implicit no-arg constructor. All four fields start null.
     */
    public static final class SealRelativeDetailInfoDTO {
        @SerializedName("containNextStopFlag")
        private Boolean containNextStopFlag;

        public final Boolean getContainNextStopFlag() {
            return this.containNextStopFlag;
        }

        public final void setContainNextStopFlag(Boolean containNextStopFlag) {
            this.containNextStopFlag = containNextStopFlag;
        }

        @SerializedName("nextStopStationCode")
        private String nextStopStationCode;

        public final String getNextStopStationCode() {
            return this.nextStopStationCode;
        }

        public final void setNextStopStationCode(String nextStopStationCode) {
            this.nextStopStationCode = nextStopStationCode;
        }

        @SerializedName("nextStopStationName")
        private String nextStopStationName;

        public final String getNextStopStationName() {
            return this.nextStopStationName;
        }

        public final void setNextStopStationName(String nextStopStationName) {
            this.nextStopStationName = nextStopStationName;
        }

        /**
         * This count is per station, and nothing here checks that these counts add up to
         * totalRelativePackageNumber.
         */
        @SerializedName("relativePackageNumber")
        private Integer relativePackageNumber;

        public final Integer getRelativePackageNumber() {
            return this.relativePackageNumber;
        }

        public final void setRelativePackageNumber(Integer relativePackageNumber) {
            this.relativePackageNumber = relativePackageNumber;
        }
    }
}
