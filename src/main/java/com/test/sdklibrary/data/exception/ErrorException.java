/*
 * Generic unchecked exception with the fixed error code "-1"; its message is the detail message,
 * which is null when built with the no-argument constructor.
 */
package com.test.sdklibrary.data.exception;

/**
 * 异常
 *
 **/
public class ErrorException extends BaseException {

    public ErrorException() {
    }

    public ErrorException(String detailMessage) {
        super(detailMessage);
    }

    @Override
    public String getErrorCode() {
        return "-1";
    }

    @Override
    public String getErrorMessage() {
        return getMessage();
    }
}
