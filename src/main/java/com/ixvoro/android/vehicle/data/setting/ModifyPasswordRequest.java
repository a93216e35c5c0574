/*
 * Password-change payload for Gson. It carries the current and new password, token, user name and
 * position name as strings, and accountId, posId and isLdap as boxed types. No field has a default
 * or null check, so any unset field is null. Under Gson's default settings, such a field is left
 * out of the serialized JSON rather than sent as zero or false.
 */
package com.ixvoro.android.vehicle.data.setting;

import com.google.gson.annotations.SerializedName;

public final class ModifyPasswordRequest {
    @SerializedName("token")
    private String token;

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    @SerializedName("accountId")
    private Long accountId;

    public final Long getAccountId() {
        return accountId;
    }

    public final void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    /**
     * The boxed Boolean has three states: true, false, or null when unset. Unboxing a null from
     * isLdap() in an if condition throws NullPointerException.
     */
    @SerializedName("isLdap")
    private Boolean isLdap;

    public final Boolean isLdap() {
        return isLdap;
    }

    public final void setLdap(Boolean isLdap) {
        this.isLdap = isLdap;
    }

    @SerializedName("newPassword")
    private String newPassword;

    public final String getNewPassword() {
        return newPassword;
    }

    public final void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @SerializedName("password")
    private String password;

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    @SerializedName("posId")
    private Long posId;

    public final Long getPosId() {
        return posId;
    }

    public final void setPosId(Long posId) {
        this.posId = posId;
    }

    @SerializedName("posName")
    private String posName;

    public final String getPosName() {
        return posName;
    }

    public final void setPosName(String posName) {
        this.posName = posName;
    }

    @SerializedName("userName")
    private String userName;

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }
}
