/*
 * Request body for account login; UcLoginActivity fills it, and LoginPresenter replaces bestId and
 * userPassword with RSA-encrypted text before sending it.
 */
package com.test.sdklibrary.net.model.request;

/**
 * validate、code、instanceId 为验证码校验的结果
 **/

public class UcLoginReqModel {

    /**
     密码
     */
    public String userPassword;
    /**
     用户名
     */
    public String bestId;
    /**
     * 账号类型
     */
    public String accountType;
    public String validate;
    public String code;
    public String instanceId;
    /**
     * UcLoginActivity fills this from UcConstants.appSecret.
     */
    public String appName;

}
