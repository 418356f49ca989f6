/*
 * Drives a map screen: it sets the starting camera, asks for fine-location permission once the map
 * has loaded, runs a single high-accuracy location fix, places a marker there and animates to it.
 * Camera movement is tracked in cameraTarget. When a move settles, markers are loaded through
 * MapCallback, either at once if moveTo asked for it, or after a 2-second delay if the camera has
 * not moved again in the meantime. The locating flag holds off these loads until the first fix or
 * a permission denial. Marker taps and finished animations go to the same callback, and destroy()
 * releases the location client.
 */
package com.brivolix.client.jiaoyun.map;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brivolix.client.jiaoyun.application.JiaoYunApplication;
import com.brivolix.client.jiaoyun.callback.MapCallback;
import com.brivolix.client.jiaoyun.util.LogUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * 处理定位逻辑
 */

public class LocationPresenter implements AMapLocationListener, AMap.OnCameraChangeListener,
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {


    public static final String TAG = LocationPresenter.class.getSimpleName();


    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private Marker marker;
    private AMap map;
    /**
     * Starts true, so camera-finish events are ignored until the first location result, or a
     * denied location permission, clears it.
     */
    private boolean locating = true;//是否处于定位中
    private Handler handler;
    /**
     * One-shot flag set by moveTo; the next camera finish while not locating loads markers at once
     * and clears it.
     */
    private boolean loadAfterMove = false;//是否要加载marker
    private Activity activity;
    /**
     * Stays null until a fix with city code 0532 succeeds, so loadMarkers may pass a null
     * location.
     */
    private LatLng currentLocation;//当前定位点
    private LatLng cameraTarget;//当前地图中心点
    private MapCallback callback;


    public LocationPresenter(Activity activity, AMap map, MapCallback callback) {
        this.callback = callback;
        initMap(activity, map);
        initLocation();
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message 1 carries the target captured when a move finished, and markers load
                // only if cameraTarget still equals it exactly. For example, a finish at (36.10,
                // 120.40) followed by a drag to (36.11, 120.40) within 2 s means the older message
                // is dropped.
                if (msg.what==1){
                    Bundle data = msg.getData();
                    LatLng latLng= data.getParcelable("latlng");
                    if (latLng!=null&&cameraTarget!=null&&latLng.longitude==cameraTarget.longitude
                            &&latLng.latitude==cameraTarget.latitude){
                        //idle状态
                        loadMarkers();
                    }
                }
                // Returning false means the message is not marked handled, so the Handler's own
                // handleMessage also runs.
                return false;
            }
        });
    }

    /**
     * 初始化地图
     */
    private void initMap(Activity activity, AMap map) {
        this.activity = activity;
        this.map = map;
        if (this.map != null) {
            // Starts at a fixed position with zoom 10, tilt 0 and bearing 0, before any location
            // is known.
            this.map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(36.07, 120.33), 10, 0, 0)));
            this.map.getUiSettings().setZoomControlsEnabled(false);
            // These listeners are only registered when a map was given.
            this.map.setOnCameraChangeListener(this);
            this.map.setOnMarkerClickListener(this);
            this.map.setOnMapLoadedListener(this);
        }
        LogUtils.log(TAG, "initMap" + this.map);
    }


    /**
     * 初始化定位
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(JiaoYunApplication.getContext());
        locationClient.setLocationListener(this);
        locationOption = new AMapLocationClientOption();
        // Takes a single, latest fix with a 20,000 ms HTTP timeout; another fix needs another
        // startLocation call.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationOption.setHttpTimeOut(20 * 1000);
        locationClient.setLocationOption(locationOption);
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }


    /**
     * 请求定位
     */
    public void requestLocation() {
        // Permission is requested on every call, and the Consumer receives the grant result.
        new RxPermissions(activity).
                request(Manifest.permission.ACCESS_FINE_LOCATION).
                subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Location starts only after the permission result is true. If it is
                        // false, a toast is shown and locating ends, so camera moves load markers.
                        if (aBoolean) {
                            // The client is null after destroy() has run, and from then
                            // on this request does nothing.
                            if (locationClient != null) {
                                locating = true;
                                locationClient.startLocation();
                                LogUtils.log(TAG, "startLocation");
                            }
                        } else {
                            locating = false;
                            ToastUtils.showToast("\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        }
                    }
                });
    }

    /**
     * 移动到指定点
     */
    public void animateTo(LatLng latLng) {
        if (map != null) {
            // Zooms to level 15 around the point; both finish and cancel report onMoveFinished, so
            // the callback sees an end either way.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), new AMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    if (callback!=null){
                        callback.onMoveFinished();
                    }
                    LogUtils.log(TAG, "lcoation move cancel");
                }

                @Override
                public void onFinish() {
                    if (callback!=null){
                        callback.onMoveFinished();
                    }
                    LogUtils.log(TAG, "lcoation move success");
                }
            });
        }
    }

    /**
     * 移动到某点
     */
    public void moveTo(LatLng target, boolean loadMarkerAfterMove) {
        // Stored before animating so that the onCameraChangeFinish for this animation sees it.
        this.loadAfterMove = loadMarkerAfterMove;
        animateTo(target);

    }


    /**
     * 停止并销毁定位客户端
     */
    public void destroy() {
        if (locationClient != null) {
            stopLocation();
            // Nulling the client makes later requestLocation and stopLocation calls do nothing.
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * 加载marker点
     */
    public void loadMarkers() {
        // Needs at least one onCameraChange to have set cameraTarget; otherwise a toast is shown
        // instead of loading.
        if (callback != null && map != null && cameraTarget != null) {
            callback.loadMarkers(map,cameraTarget,currentLocation);
            LogUtils.log(TAG, "loadMarkerList");
        } else {
            ToastUtils.showToast("\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5b9a\u4f4d");
        }
    }

    /**
     * 是否处于定位中
     */
    public boolean isLocating() {
        return locating;
    }


    /**
     * 移动时监听中心点
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        if (position != null) {
            // Copies the target into a new LatLng; events with no position or target keep the
            // previous value.
            LatLng cameraPosition = position.target;
            if (cameraPosition != null){
                cameraTarget = new LatLng(cameraPosition.latitude, cameraPosition.longitude);
            }

        }
        LogUtils.log(TAG, "move change");
    }

    /**
     * 移动结束监听
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Nothing loads while locating is true.
        if (!locating && position != null) {
            if (!loadAfterMove) {
                LatLng cameraPosition = position.target;
                if (cameraPosition != null) {
                    LatLng latLng = new LatLng(cameraPosition.latitude, cameraPosition.longitude);
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("latlng", latLng);
                    message.setData(bundle);
                    // Handled after 2000 ms on the handler's thread; earlier pending messages are
                    // not removed, and each is checked against cameraTarget on its own.
                    handler.sendMessageDelayed(message, 2000);
                }
            } else {
                loadAfterMove = false;
                loadMarkers();
            }
        }
        LogUtils.log(TAG, "move finish");
    }

    /**
     * 定位结果监听
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            String cityCode = amapLocation.getCityCode();
            // Only a fix whose city code is exactly "0532" is shown; any other code gets a toast
            // and onMoveFinished, as a failure does.
            if ("0532".equals(cityCode)) {
                currentLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (marker == null) {
                    // The marker is created on the first accepted fix and moved on later ones.
                    marker = map.addMarker(new MarkerOptions().position(currentLocation));
                } else {
                    marker.setPosition(currentLocation);
                }
                animateTo(currentLocation);
            } else {
                ToastUtils.showToast("\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5b9a\u4f4d");
                if (callback != null) {
                    callback.onMoveFinished();
                }
            }
            // Cleared after any successful fix, whatever the city code, so later camera finishes
            // can load markers.
            locating = false;
        } else {
            ToastUtils.showToast("\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5b9a\u4f4d");
            locating = false;
            if (callback != null) {
                callback.onMoveFinished();
            }
        }

    }

    @Override
    public void onMapLoaded() {

        // The permission request, and with it the location fix, waits until the map reports it has
        // loaded.
        requestLocation();

    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        if (callback != null) {
            callback.onMarkerSelected(marker);
            // Returning true consumes the tap when a callback exists; with no callback, false
            // leaves the tap to the map.
            return true;
        }
        return false;
    }
}
