package com.test.sdklibrary.net.model.base;

/**
 * Envelope of every user-center reply: data on success, code and messageCN on failure.
 */
public class BizResponse<T> {
    public boolean success;
    public T data;
    public String code;
    public String messageCN;
}
