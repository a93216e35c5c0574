package com.ixvoro.android.verify;

/**
 * Result of the captcha; code, validate and instanceId are set only on success.
 */
public class VerifyRes {
    public boolean success;
    public String message;
    public String instanceId;
    public String code;
    public String validate;

    public VerifyRes(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
