/*
 * Result of a password change as Gson reads it. success and isForce are boxed Booleans, so each is
 * null when its key is missing, and message and forceMessage are plain strings. Compare with
 * Boolean.TRUE or check for null before using success or isForce in a condition.
 */
package com.ixvoro.android.vehicle.data.setting;

import com.google.gson.annotations.SerializedName;

public final class ModifyPasswordResponse {
    @SerializedName("forceMessage")
    private String forceMessage;

    public final String getForceMessage() {
        return forceMessage;
    }

    public final void setForceMessage(String forceMessage) {
        this.forceMessage = forceMessage;
    }

    @SerializedName("message")
    private String message;

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    @SerializedName("success")
    private Boolean success;

    public final Boolean getSuccess() {
        return success;
    }

    public final void setSuccess(Boolean success) {
        this.success = success;
    }

    @SerializedName("isForce")
    private Boolean isForce;

    public final Boolean isForce() {
        return isForce;
    }

    public final void setForce(Boolean isForce) {
        this.isForce = isForce;
    }
}
