/*
 * Generic Gson request envelope. Each field maps to a capitalised JSON key through
 * @SerializedName, and the payload goes either in requstData or in requstDataList. protocolVersion
 * and siteCode carry defaults, and clientTime is 0 until it is set.
 */
package com.ixvoro.android.vehicle.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * T is the payload type for both requstData and the elements of requstDataList.
 */
public final class BaseRequest<T> {
    @SerializedName("ClientTime")
    private long clientTime;
    @SerializedName("ClientVersion")
    private Integer clientVersion;
    @SerializedName("DeviceInfo")
    private DeviceInfo deviceInfo;
    @SerializedName("ProtocolVersion")
    private int protocolVersion = 1;               //协议版本号
    /**
     * The JSON key is spelled RequstData, and the server matches on that exact spelling, so
     * renaming the field is safe but changing the annotation is not.
     */
    @SerializedName("RequstData")
    private T requstData;

    @SerializedName("RequstType")
    private String requstType;
    @SerializedName("Token")
    private String token;
    @SerializedName("SiteCode")
    private String siteCode = "WOLFBURG"; //网点code
    @SerializedName("UserCode")
    private String userCode;

    /**
     * Declared as a list of some subtype of T, so a List of a subclass of T can be stored without
     * copying.
     */
    @SerializedName("RequstDataList")
    private List<? extends T> requstDataList;

    public long getClientTime() {
        return clientTime;
    }

    public Integer getClientVersion() {
        return clientVersion;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public T getRequstData() {
        return requstData;
    }

    public List<T> getRequstDataList() {
        // The cast is unchecked: the list may really hold a subtype of T, so callers should only
        // read from it.
        return (List<T>) requstDataList;
    }

    public String getRequstType() {
        return requstType;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getToken() {
        return token;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public void setClientVersion(Integer clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setRequstData(T requstData) {
        this.requstData = requstData;
    }

    public void setRequstDataList(List<? extends T> requstDataList) {
        this.requstDataList = requstDataList;
    }

    public void setRequstType(String requstType) {
        this.requstType = requstType;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
