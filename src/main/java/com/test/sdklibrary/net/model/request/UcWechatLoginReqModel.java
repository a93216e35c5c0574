/*
 * Request body for logging in with the code returned by WeChat authorization.
 */
package com.test.sdklibrary.net.model.request;

public class UcWechatLoginReqModel {
    /**
     * 微信授权返回的code
     */
    public String wxCode;
    /**
     * 账号类型
     */
    public String accountType;
    public String appName;
}
