/*
 * Holds the login payload that Gson maps by the @SerializedName keys: four strings and two flags,
 * each with a plain getter and setter. The string fields start as "", so a key missing from the
 * JSON leaves "" rather than null. setPassword and setCredentials reject null through
 * Intrinsics.checkNotNullParameter, while setUserName and setToken accept it.
 */
package com.ixvoro.android.vehicle.data.login;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class LoginResponse {
    @SerializedName("userName")
    private String userName = "";

    public final String getUserName() {
        return userName;
    }

    /**
     * Unlike setPassword, this setter has no Intrinsics.checkNotNullParameter call, so null can be stored and getUserName can
     * then return null.
     */
    public final void setUserName(String userName) {
        this.userName = userName;
    }

    @SerializedName("password")
    private String password = "";

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        Intrinsics.checkNotNullParameter(password, "<set-?>");
        this.password = password;
    }

    @SerializedName("token")
    private String token = "";

    public final String getToken() {
        return token;
    }

    /**
     * There is no null check here, so getToken can return null after setToken(null).
     */
    public final void setToken(String token) {
        this.token = token;
    }

    @SerializedName("credentials")
    private String credentials = "";

    public final String getCredentials() {
        return credentials;
    }

    public final void setCredentials(String credentials) {
        Intrinsics.checkNotNullParameter(credentials, "<set-?>");
        this.credentials = credentials;
    }

    @SerializedName("logout")
    private boolean logout;

    public final boolean getLogout() {
        return logout;
    }

    public final void setLogout(boolean logout) {
        this.logout = logout;
    }

    /**
     * The JSON key is "tokenError" while the field and getter carry the is prefix. Being a
     * primitive boolean, it reads false when the key is absent.
     */
    @SerializedName("tokenError")
    private boolean isTokenError;

    public final boolean isTokenError() {
        return isTokenError;
    }

    public final void setTokenError(boolean isTokenError) {
        this.isTokenError = isTokenError;
    }
}
