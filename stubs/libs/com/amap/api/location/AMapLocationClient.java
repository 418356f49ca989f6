package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AMap's location client (its location service can't be had here): the fix is the
 * platform LocationManager's newest last known location, and the city code comes from a small
 * table of city bounds. Each start delivers one result on the main thread.
 */
public class AMapLocationClient {

    /** city code, south, west, north, east */
    private static final Object[][] CITIES = {
            {"0532", 35.58, 119.50, 37.15, 121.00},
            {"010", 39.44, 115.42, 41.06, 117.50},
            {"021", 30.67, 120.85, 31.88, 122.12},
            {"020", 22.56, 112.95, 23.93, 114.05},
            {"0531", 36.02, 116.20, 37.54, 117.73},
    };

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is stored but never read, so once-only, interval and mode settings change nothing
     * here, unlike AMap's client.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Each call reads the last known fix at once and posts one result; AMap's client by default
     * keeps locating and reporting until stopped.
     */
    public void startLocation() {
        started = true;
        final AMapLocation result = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    started = false;
                    listener.onLocationChanged(result);
                }
            }
        });
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : PROVIDERS) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "location permission missing");
        }
        if (newest == null) {
            return new AMapLocation(4, "no location fix");
        }
        return new AMapLocation(newest, cityCode(newest.getLatitude(), newest.getLongitude()));
    }

    static String cityCode(double latitude, double longitude) {
        for (Object[] city : CITIES) {
            if (latitude >= (Double) city[1] && longitude >= (Double) city[2]
                    && latitude <= (Double) city[3] && longitude <= (Double) city[4]) {
                return (String) city[0];
            }
        }
        return "";
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
