/*
 * Static helpers that read from the Application stored in UcConstants.application: converting dp
 * to pixels and checking network connectivity.
 */
package com.test.sdklibrary.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import com.test.sdklibrary.config.UcConstants;

public class DeviceUtils {

    /**
     * Needs UcConstants.application to be set. The cast truncates, so 10 dp at density 2.625 gives
     * 26.25 and returns 26.
     */
    public static int dpToPx(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, UcConstants.application.getResources().getDisplayMetrics());
    }

    /**
     * Throws when the SDK application is unset, and returns null when the system has no
     * connectivity service.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        Application application = UcConstants.application;
        if (application == null) {
            throw new RuntimeException("Please call UcLogin.init() in your Application's onCreate()");
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }

        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // False when there is no manager, no active network, or the active network is not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
