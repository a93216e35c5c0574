package com.ixvoro.android.verify;

/**
 * Data of a passed check: the code and validate the login request carries.
 */
public class FirstVerifyRes {
    public String code;
    public String validate;
}
