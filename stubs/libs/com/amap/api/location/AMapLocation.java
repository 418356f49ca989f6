package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location fix: a platform Location with an error code (0 for a fix) and the
 * city code.
 */
public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "";
    private String cityCode = "";

    public AMapLocation(Location fix, String cityCode) {
        super(fix);
        this.cityCode = cityCode;
    }

    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCityCode() {
        return cityCode;
    }
}
