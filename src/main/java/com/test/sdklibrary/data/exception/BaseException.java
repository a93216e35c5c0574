/*
 * Abstract unchecked exception base that requires each subclass to supply an error code and an
 * error message, so callers can read both without knowing the subclass.
 */
package com.test.sdklibrary.data.exception;

/**
 * 异常基类
 **/
public abstract class BaseException extends RuntimeException {
    public BaseException() {
    }

    public BaseException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 返回错误码
     * @return code
     */
    public abstract String getErrorCode();

    /**
     * 返回错误信息
     * @return message
     */
    public abstract String getErrorMessage();
}
