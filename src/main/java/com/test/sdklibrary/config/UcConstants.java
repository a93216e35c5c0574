/*
 * Static, mutable, process-wide settings written by SdkConfigurator; each field keeps its Java
 * default (null, 0 or false) until it is set.
 */
package com.test.sdklibrary.config;

import android.app.Application;

public class UcConstants {

    public static  String appId;

    public static  String appSecret;

    public static String channelId;

    /**
     * application context
     */
    public static Application application;

    /**
     * 环境
     */
    public static int environment;

    public static boolean debugMode;

    public static boolean isDebug;

    public static String productId;
}
