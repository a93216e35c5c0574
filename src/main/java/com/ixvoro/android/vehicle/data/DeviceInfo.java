/*
 * Gson-mapped device identity, carried in BaseRequest.deviceInfo. Each field maps to the JSON key
 * in its annotation, and the setters store values as given, without checks.
 */
package com.ixvoro.android.vehicle.data;

import com.google.gson.annotations.SerializedName;

/**
 * 设备信息
 */
public final class DeviceInfo {

    @SerializedName("DeviceID")
    private String deviceId;
    @SerializedName("IMEI")
    private String imei;
    @SerializedName("IMSI")
    private String imsi;
    @SerializedName("PhoneNumber")
    private String phoneNumber;

    public String getDeviceId() {
        return deviceId;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
