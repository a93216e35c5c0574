package com.ixvoro.android.verify;

/**
 * Data of a new captcha instance.
 */
public class InstanceRes {
    public String instanceId;
}
