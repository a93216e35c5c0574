/*
 * Wraps device queries and phone actions; each method takes the caller's context and keeps no
 * state. The telephony and serial getters return an empty string instead of throwing when the
 * permission check fails.
 */
package com.ixvoro.android.kit.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息与电话
 */
public class PhoneKit {

    PhoneKit() {
    }

    /**
     * 打开拨号界面
     */
    public void call(Context context, String phone) {
        // Opens the dialer with the number filled in rather than placing a call; the number is
        // appended to "tel:" as given.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a non-activity context, such as the application context, start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public String getPhoneType(Context context) {
        // The context is not used; the text is the manufacturer and the model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 无权限（或Android 10起）时返回空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceId(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getIMSI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSerial(Context context) {
        try {
            // From Android O the serial comes from Build.getSerial, which needs phone-state
            // permission; older releases read the Build.SERIAL field.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return "";
        }
    }

}
