package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient). The
 * device's position comes from System.getProperty("amap.location"): "lat,lng" gives a fix with
 * errorCode 0 there, "error:CODE" gives errorCode CODE, unset gives error 12 (no location
 * permission). startLocation delivers on the main thread; without onceLocation it repeats every
 * 2 s until stopLocation.
 */
public class AMapLocationClient {
    private static final long INTERVAL_MS = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, INTERVAL_MS);
            }
            if (listener != null) {
                listener.onLocationChanged(fix());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation fix() {
        String setting = System.getProperty("amap.location");
        AMapLocation location = new AMapLocation("lbs");
        if (setting == null) {
            location.errorCode = 12;
            location.errorInfo = "缺少定位权限";
        } else if (setting.startsWith("error:")) {
            location.errorCode = Integer.parseInt(setting.substring(6).trim());
            location.errorInfo = "定位错误 " + location.errorCode;
        } else {
            String[] latLng = setting.split(",");
            location.setLatitude(Double.parseDouble(latLng[0].trim()));
            location.setLongitude(Double.parseDouble(latLng[1].trim()));
            location.setTime(System.currentTimeMillis());
        }
        return location;
    }
}
