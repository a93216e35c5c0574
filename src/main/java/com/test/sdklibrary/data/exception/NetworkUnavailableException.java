/*
 * Exception with error code "-1" and a fixed message text; it is built with no detail message of
 * its own.
 */
package com.test.sdklibrary.data.exception;

/**
 * 因网络问题抛出异常
 **/
public class NetworkUnavailableException extends BaseException {

    @Override
    public String getErrorCode() {
        return "-1";
    }

    @Override
    public String getErrorMessage() {
        return "网络不可用";
    }
}
