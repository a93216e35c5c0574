package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's request settings (com.amap.api.location.
 * AMapLocationClientOption). The client stand-in honours onceLocation; the rest are kept as set.
 */
public class AMapLocationClientOption {
    /**
     * Only Hight_Accuracy is offered here; the AMap SDK's enum also has Battery_Saving and
     * Device_Sensors.
     */
    public enum AMapLocationMode { Hight_Accuracy }

    /**
     * The SDK also has ZH and EN.
     */
    public enum GeoLanguage { DEFAULT }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private GeoLanguage geoLanguage = GeoLanguage.DEFAULT;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean onceLocationLatest;

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public GeoLanguage getGeoLanguage() {
        return geoLanguage;
    }

    public void setGeoLanguage(GeoLanguage geoLanguage) {
        this.geoLanguage = geoLanguage;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
    }
}
