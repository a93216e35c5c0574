/*
 * Unchecked exception carrying the error code given by the caller; its error message is the detail
 * message passed to the constructor.
 */
package com.test.sdklibrary.data.exception;

/**
 * code类型的异常
 **/
public class CodeException extends BaseException {
    private String code;

    public CodeException(String code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    @Override
    public String getErrorCode() {
        return code;
    }

    @Override
    public String getErrorMessage() {
        return getMessage();
    }
}
