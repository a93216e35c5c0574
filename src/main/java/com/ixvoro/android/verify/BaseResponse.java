package com.ixvoro.android.verify;

/**
 * Envelope of the captcha server's replies.
 */
public class BaseResponse<T> {
    public boolean success;
    public T data;
    public String message;
    public String code;
}
