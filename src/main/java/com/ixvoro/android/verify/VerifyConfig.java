package com.ixvoro.android.verify;

import androidx.annotation.DrawableRes;

import java.io.Serializable;

/**
 * Settings of one captcha: app key, type, server (test server when debug) and logging.
 * The server can be set with the system property verify.server (base URL ending in "/").
 */
public class VerifyConfig implements Serializable {
    private static final String BASE_URL = "https://captcha.example/";
    private static final String BASE_URL_DEBUG = "http://captcha-test.example/";
    private static final int VERIFY_ERROR_TIMES = 3;

    private boolean debug;
    private boolean loggable;
    private String verifyType;
    private String appKey;

    public VerifyConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public VerifyConfig setLoggable(boolean loggable) {
        this.loggable = loggable;
        return this;
    }

    public VerifyConfig setVerifyType(String verifyType) {
        this.verifyType = verifyType;
        return this;
    }

    public VerifyConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public String getBaseUrl() {
        return System.getProperty("verify.server", debug ? BASE_URL_DEBUG : BASE_URL);
    }

    /**
     * Failed checks allowed before the dialog gives up.
     */
    public int getVerifyErrorTimes() {
        return VERIFY_ERROR_TIMES;
    }

    @DrawableRes
    public int getPlaceholder() {
        return R.drawable.verify_placeholder;
    }

    public boolean isLoggable() {
        return loggable;
    }
}
