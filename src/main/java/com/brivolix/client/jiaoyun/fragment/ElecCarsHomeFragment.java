/*
 * Shows rental sites on an AMap view and runs the unlock flow from a QR scan through a Bluetooth
 * lock. loadMarkers, the MapCallback entry that receives the map, the center and the user
 * position, fetches nearby sites for that center and hands the list to a fresh SiteMarkerManager;
 * tapping a marker opens a detail dialog. Unlocking runs in order: login check, newest-bill
 * request, Bluetooth check or enable prompt, camera permission, scanner activity, then a POST
 * whose reply gives the lock MAC and password for BluetoothPresenter.connect. The first of
 * onBikeNo or onError ends the attempt. Boolean flags shared across the Volley and presenter
 * callbacks stop each step from running twice.
 */
package com.brivolix.client.jiaoyun.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.ApiUrls;
import com.brivolix.client.jiaoyun.api.RequestParams;
import com.brivolix.client.jiaoyun.activity.InputTipsActivity;
import com.brivolix.client.jiaoyun.activity.LoginActivity;
import com.brivolix.client.jiaoyun.activity.NearSiteActivity;
import com.brivolix.client.jiaoyun.base.BaseFragment;
import com.brivolix.client.jiaoyun.base.BaseResponse;
import com.brivolix.client.jiaoyun.bean.CyclingBean;
import com.brivolix.client.jiaoyun.bean.MacBillBean;
import com.brivolix.client.jiaoyun.bean.SiteBean;
import com.brivolix.client.jiaoyun.callback.BikeNoCallback;
import com.brivolix.client.jiaoyun.callback.MapCallback;
import com.brivolix.client.jiaoyun.util.DensityUtils;
import com.brivolix.client.jiaoyun.util.LogUtils;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;
import com.brivolix.client.jiaoyun.util.UserSettings;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.zxing.CaptureActivity;
import com.brivolix.client.jiaoyun.map.BluetoothPresenter;
import com.brivolix.client.jiaoyun.map.LocationPresenter;
import com.brivolix.client.jiaoyun.map.RequestSender;
import com.brivolix.client.jiaoyun.map.SiteMarkerManager;
import com.brivolix.client.jiaoyun.view.AlertDialogBuilder;
import com.brivolix.client.jiaoyun.view.ElecCarsDialogFragment;
import com.brivolix.client.jiaoyun.view.MarkerDialogFragment;
import com.brivolix.client.jiaoyun.view.ProgressDialogFragment;

import io.reactivex.functions.Consumer;

/**
 * Serves as the click listener for every control and as the callback target handed to both
 * LocationPresenter and BluetoothPresenter, so map and lock events come back to this fragment
 * through its MapCallback and BikeNoCallback overrides.
 */
public class ElecCarsHomeFragment extends BaseFragment implements View.OnClickListener, MapCallback, BikeNoCallback {

    /**
     * Used both as the fragment-manager tag for the dialogs shown here and as the log tag in
     * updateCyclingBill.
     */
    public static final String TAG = ElecCarsHomeFragment.class.getSimpleName();

    private FrameLayout refreshButton;
    private Button useCarButton;
    private ImageView searchIcon;
    private ImageView locationIcon;
    private ImageView siteListIcon;
    private RelativeLayout useBikePanel;
    private ImageView refreshIcon;
    private ImageView bikeIcon;
    private ImageView stakeIcon;
    private ImageView arrowDownIcon;
    private RelativeLayout showButtonLayout;
    private RelativeLayout useBikeButtonLayout;
    private RelativeLayout shadowLayout;

    private Activity activity;
    private BluetoothAdapter bluetoothAdapter;
    private ProgressDialogFragment progressDialog;
    private MarkerDialogFragment markerDialog;
    private SupportMapFragment mapFragment;

    private SiteMarkerManager siteMarkerManager;
    private LocationPresenter mapController;
    private BluetoothPresenter bluetoothLockController;
    /**
     * Starts true to match the collapsePanel call in onActivityCreated; the show button reads it
     * to decide which way to toggle.
     */
    private boolean panelCollapsed = true;
    /**
     * Set while a nearby-sites request is in flight; loadMarkers drops calls made during that time
     * instead of queueing them.
     */
    private boolean siteLoading = false;
    /**
     * Guards openLock so a second scan result cannot post another bill while one request is
     * pending.
     */
    private boolean unlocking = false;
    /**
     * Shared by onBikeNo and onError so only the first lock outcome of an attempt is handled;
     * checkCyclingStatus resets it when a new attempt starts.
     */
    private boolean scanHandled = false;
    /**
     * Limits updateCyclingBill to one retry per unlock attempt; reset together with scanHandled.
     */
    private boolean retried = false;
    private String argument1;
    private String argument2;
    /**
     * Passed to the site list screen, the marker manager and both dialogs so they show the same
     * vehicle type.
     */
    private String vehicleType;
    /**
     * Center of the last site request; the response is applied only if its echoed coordinates
     * match this value.
     */
    private LatLng centerLocation;
    /**
     * Stays null until loadMarkers has run once, which keeps the site-list button inactive until
     * then.
     */
    private LatLng userLocation;
    /**
     * Filled from the openLock response; orderId and stakeMacPassword go to the Bluetooth connect,
     * and orderId is later posted by updateCyclingBill.
     */
    private String orderId;
    private String billId;
    private String stakeMacPassword;
    private String stakeCode;

    @Override
    protected void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshButton = (FrameLayout) view.findViewById(R.id.fl_refresh);
        searchIcon = (ImageView) view.findViewById(R.id.iv_search);
        locationIcon = (ImageView) view.findViewById(R.id.iv_location);
        siteListIcon = (ImageView) view.findViewById(R.id.iv_site_list);
        useBikeButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_use_bike_btn);
        shadowLayout = (RelativeLayout) view.findViewById(R.id.rl_shadow);
        useBikePanel = (RelativeLayout) view.findViewById(R.id.rl_use_bike);
        showButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_show_btn);
        refreshIcon = (ImageView) view.findViewById(R.id.iv_refresh);
        bikeIcon = (ImageView) view.findViewById(R.id.iv_bike);
        stakeIcon = (ImageView) view.findViewById(R.id.iv_stake);
        arrowDownIcon = (ImageView) view.findViewById(R.id.iv_arrow_down);
        useCarButton = (Button) view.findViewById(R.id.btn_use_car);

        useBikeButtonLayout.setOnClickListener(this);
        showButtonLayout.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        siteListIcon.setOnClickListener(this);
        bikeIcon.setOnClickListener(this);
        stakeIcon.setOnClickListener(this);
        useCarButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        vehicleType = "";
        mapFragment = (SupportMapFragment) this.getChildFragmentManager()
                .findFragmentById(R.id.map);
        // getMap supplies the AMap instance that LocationPresenter drives and that later comes
        // back to loadMarkers.
        AMap aMap = mapFragment.getMap();
        mapController = new LocationPresenter(this.getActivity(), aMap, this);
        bluetoothLockController = new BluetoothPresenter(getContext(), this);

        // One progress dialog instance is reused for every unlock attempt; showLoadingDialog shows
        // it and showError or onBikeNo dismisses it.
        progressDialog = ProgressDialogFragment.newInstance();
        // Moves the panel to its collapsed offset at start-up; this runs as the same 500 ms
        // animation used when toggling.
        collapsePanel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mapController) {
            mapController.destroy();
        }
        if (null != bluetoothLockController) {
            bluetoothLockController.unbind(getContext());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mapFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1000:
                // The search screen reports a chosen tip with result code 1001 and the ExtraTip
                // extra; any other result leaves the map where it is.
                if (resultCode == 1001 && data != null) {
                    Tip tip = data.getParcelableExtra("ExtraTip");
                    if (tip != null) {
                        LatLonPoint point = tip.getPoint();
                        // Tips without a point are ignored, so the map only moves to a real
                        // coordinate.
                        if (point != null) {
                            mapController.animateTo(new LatLng(point.getLatitude(), point.getLongitude()));
                        }
                    }
                }
                break;
            case 100: {
                // Once the user has enabled Bluetooth, the flow resumes at the camera permission
                // step, as if Bluetooth had been on from the start.
                if (Activity.RESULT_OK == resultCode) {
                    requestCameraAndScan();
                } else {
                    ToastUtils.showToast("");
                }
                break;
            }
            case 101:
                // A cancelled scan returns without a message, and only a non-empty RESULT is
                // examined.
                if (Activity.RESULT_OK == resultCode && data != null) {
                    String code = data.getStringExtra("RESULT");
                    if (!TextUtils.isEmpty(code)) {
                        // A scanned link is reduced to one of its query parameters; any other text
                        // is used as it stands.
                        if (code.startsWith("http")) {
                            code = MiscUtils.getQueryParam(code, "");
                        }
                        // Only numeric codes reach openLock, and the null check covers a link with
                        // no such parameter. For example, a scan of 123456 unlocks, while abc123
                        // gets the format toast.
                        if (code != null && MiscUtils.isNumeric(code)) {
                            openLock(code);
                        } else {
                            ToastUtils.showToast("\u4e8c\u7ef4\u7801\u683c\u5f0f\u6709\u8bef");
                        }
                    } else {
                        ToastUtils.showToast("\u4e8c\u7ef4\u7801\u683c\u5f0f\u6709\u8bef");
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_use_bike_btn:
                // Guests are sent to login; signed-in users start the unlock chain through
                // checkCyclingStatus.
                if (UserSettings.isLoggedIn()) {
                    checkCyclingStatus();
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case R.id.rl_show_btn:
                // Toggles the panel between its two offsets according to panelCollapsed.
                if (panelCollapsed) {
                    expandPanel();
                } else {
                    collapsePanel();
                }
                break;
            case R.id.fl_refresh:
                if (null != mapController) {
                    mapController.loadMarkers();
                }
                break;
            case R.id.iv_search:
                startActivityForResult(new Intent(activity, InputTipsActivity.class), 1000);
                break;
            case R.id.iv_location:
                // Skips the request while a location fix is already running, so repeated taps
                // don't stack requests.
                if (null != mapController && !mapController.isLocating()) {
                    mapController.requestLocation();
                }
                break;
            case R.id.iv_site_list:
                // The site list needs both the last request center and the user position, so the
                // tap does nothing until loadMarkers has recorded them.
                if (null != userLocation) {
                    Intent intent = new Intent(activity, NearSiteActivity.class);
                    intent.putExtra("param_latlng", centerLocation);
                    intent.putExtra("param_latlng_loc", userLocation);
                    intent.putExtra("param_type", vehicleType);
                    startActivity(intent);
                }
                break;
            case R.id.iv_bike:
                // Switching type swaps the pressed icon and reloads markers, so the next
                // SiteMarkerManager is built with the new vehicleType.
                bikeIcon.setImageResource(R.drawable.ic_map_car_press);
                stakeIcon.setImageResource(R.drawable.ic_map_p);
                vehicleType ="";
                if (null != mapController) {
                    mapController.loadMarkers();
                }
                break;
            case R.id.iv_stake:
                stakeIcon.setImageResource(R.drawable.ic_map_p_press);
                bikeIcon.setImageResource(R.drawable.ic_map_car);
                vehicleType = "";
                if (null != mapController) {
                    mapController.loadMarkers();
                }
                break;
            case R.id.btn_use_car:
                // Opens the vehicle dialog for the current type; the second argument is passed as
                // null.
                ElecCarsDialogFragment.newInstance(vehicleType, null).show(getChildFragmentManager(), TAG);
                break;
        }
    }

    @Override
    public void loadMarkers(final AMap aMap, LatLng location, LatLng userLatLng) {
        if (!siteLoading) {
            centerLocation = location;
            userLocation = userLatLng;
            // Old markers are removed before the request, so the map shows no sites while loading
            // and stays empty if the request fails.
            clearSites();
            siteLoading = true;
            String url = ApiUrls.nearbyStationsUrl(
                    String.valueOf(location.longitude), String.valueOf(location.latitude), 10000);

            RequestSender.addToRequestQueue(
                    new GsonRequest<>(Request.Method.GET, url, SiteBean.SiteListBean.class, null, null,
                            new Response.Listener<SiteBean.SiteListBean>() {
                        @Override
                        public void onResponse(SiteBean.SiteListBean response) {
                            if (response != null) {
                                if (response.isSuccess()) {
                                    if (response.getData() != null) {
                                        // Only apply results that belong to the current map center
                                        if (String.valueOf(centerLocation.longitude)
                                                .equals(response.getData().getLongitude())
                                                && String.valueOf(centerLocation.latitude)
                                                .equals(response.getData().getLatitude())) {
                                            if (null != siteMarkerManager) {
                                                siteMarkerManager.removeMarkers();
                                            }
                                            if (response.getData().getList() != null) {
                                                // Each accepted response builds a new manager that
                                                // holds the list, the center and the type; the
                                                // previous manager's markers are removed just above,
                                                // first.
                                                siteMarkerManager = new SiteMarkerManager(aMap,
                                                        response.getData().getList(), centerLocation, vehicleType);
                                                siteMarkerManager.addMarkers();
                                            }
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(response.getMsg());
                                }
                            } else {
                                ToastUtils.showToast(getString(R.string.toast_network_error));
                            }
                            // The flag is cleared on every response path, including server
                            // failures and a null body, so the next loadMarkers call can proceed.
                            siteLoading = false;
                            finishSiteLoad();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                            // Network errors release the loading flag too; otherwise loadMarkers
                            // would stay blocked for good.
                            siteLoading = false;
                            finishSiteLoad();
                        }
                    }), this);

        }
    }

    @Override
    public void onMarkerSelected(final Marker marker) {
        if (marker != null && marker.getObject() != null) {
            final SiteBean site = (SiteBean) marker.getObject();
            LatLng target = new LatLng(site.getLatitude(), site.getLongitude());
            float distance = AMapUtils.calculateLineDistance(target, userLocation) / 1000;
            site.setDistance(MiscUtils.formatNumber(distance, ""));

            if (null != siteMarkerManager) {
                siteMarkerManager.setPressedMarkerIcon(site, marker);
            }
            markerDialog = MarkerDialogFragment.newInstance(vehicleType, site);
            markerDialog.show(getChildFragmentManager(), TAG);
            // The listener is set after show; it captures this site and marker so the right icon
            // is restored even if another marker is tapped later.
            markerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (null != siteMarkerManager) {
                        siteMarkerManager.setMarkerIcon(site, marker);
                    }
                }
            });
        }
    }

    private void clearSites() {
        if (null != siteMarkerManager) {
            siteMarkerManager.removeMarkers();
        }
    }

    private void finishSiteLoad() {

    }

    /**
     * Expanded sits at -25 dp and collapsed at -77 dp, so the panel slides 52 dp while the arrow
     * turns between 0 and 180 degrees. A new animation on the same property replaces the one
     * running, so quick taps reverse from the current position.
     */
    private void expandPanel() {
        panelCollapsed = false;
        useBikePanel.animate()
                .translationY(-DensityUtils.dpToPx(25))
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator());
        arrowDownIcon.animate().rotation(180).setDuration(500).setInterpolator(new LinearInterpolator());
    }

    private void collapsePanel() {
        panelCollapsed = true;
        useBikePanel.animate()
                .translationY(-DensityUtils.dpToPx(77))
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator());
        arrowDownIcon.animate().rotation(0).setDuration(500).setInterpolator(new LinearInterpolator());
    }

    /**
     * Requires Bluetooth LE support. If the adapter exists and is on, the flow goes straight to
     * the camera step; otherwise the system enable prompt opens and its answer returns through
     * request code 100.
     */
    private void checkBluetooth() {
        if (MiscUtils.hasBluetoothLe(activity)) {
            final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService
                    (Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (null != bluetoothAdapter && bluetoothAdapter.isEnabled()) {
                requestCameraAndScan();
            } else {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100);
            }
        } else {
            ToastUtils.showToast("\u624b\u673a\u4e0d\u652f\u6301\u84dd\u72594.0");
        }
    }

    /**
     * Reached from checkBluetooth or after the enable prompt. requestEach emits one Permission per
     * name asked for, and only CAMERA is asked, so the default branch has nothing to handle. On
     * grant, the lock presenter is bound before the scanner starts, and the scanner's result comes
     * back with request code 101.
     */
    public void requestCameraAndScan() {
        new RxPermissions(activity)
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        switch (permission.name) {
                            case Manifest.permission.CAMERA:
                                if (permission.granted) {
                                    if (null != bluetoothLockController) {
                                        bluetoothLockController.bind();
                                    }
                                    Intent intent = new Intent(activity, CaptureActivity.class);
                                    startActivityForResult(intent, 101);
                                    LogUtils.log("customScan", "customScancustomScan");
                                } else {
                                    showCameraDeniedDialog();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void showCameraDeniedDialog() {
        // Shown when the camera is refused; the positive button opens this app's system details
        // page, built from a package: URI, where the permission can be granted by hand.
        AlertDialogBuilder.create(getContext())
                .setMessage(R.string.msg_forbidden_camera)
                .setPositiveText(R.string.setting_button)
                .setNegativeText(R.string.negative_button)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Asks the server for the newest bill before any scan. Any successful reply resets the
     * per-attempt flags and moves on to the Bluetooth check; the reply's data is not read here.
     * Failures only show a toast, so the chain stops at this step.
     */
    private void checkCyclingStatus() {
        String url = ApiUrls.newestBillUrl();
        RequestSender.addToRequestQueue(
                new GsonRequest<>(Request.Method.GET, url, CyclingBean.CyclingInfoBean.class, null, null,
                        new Response.Listener<CyclingBean.CyclingInfoBean>() {
                            @Override
                            public void onResponse(CyclingBean.CyclingInfoBean response) {
                                if (response != null) {
                                    if (response.isSuccess()) {
                                        scanHandled = false;
                                        retried = false;
                                        checkBluetooth();
                                    } else {
                                        ToastUtils.showToast(response.getMsg());
                                    }
                                } else {
                                    ToastUtils.showToast(getString(R.string.toast_network_error));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showToast(getString(R.string.toast_network_error));
                    }
                }), this);
    }

    @Override
    public void onBikeNo(final String code) {
        if (!scanHandled) {
            scanHandled = true;
            progressDialog.dismissAllowingStateLoss();
            stakeCode = code;
            updateCyclingBill();
            bluetoothLockController.disconnect();
        }
    }

    @Override
    public void onMoveFinished() {
        if (shadowLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator.ofFloat(shadowLayout, "alpha", 1f, 0f).setDuration(500).start();
            shadowLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shadowLayout.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    private void openLock(final String qrCode) {
        // Shows the loading dialog and posts the scanned code. A successful reply stores the bill
        // and order ids and the lock password, then asks the presenter to connect to the returned
        // MAC. The dialog stays up on that path until onBikeNo or onError ends the attempt.
        if (!unlocking) {
            unlocking = true;
            showLoadingDialog();
            String url = "https://www.rental.example/sharevehicles/api/cyclingbill";
            RequestSender.addToRequestQueue(
                    new GsonRequest<>(Request.Method.POST, url, MacBillBean.Data.class, null,
                            RequestParams.qrCodeParams(qrCode),
                            new Response.Listener<MacBillBean.Data>() {
                                @Override
                                public void onResponse(MacBillBean.Data response) {
                                    if (null != response) {
                                        if (response.isSuccess()) {
                                            // A success reply without data, or a presenter that
                                            // has already been released, is treated as an unlock
                                            // failure, not a crash.
                                            if (null != response.getData() && null != bluetoothLockController) {
                                                billId = response.getData().getId();
                                                orderId = response.getData().getOrderId();
                                                stakeMacPassword = response.getData().getStakeMacPassword();// MAC地址密码
                                                bluetoothLockController.connect(response.getData().getStakeMac(), orderId, stakeMacPassword);
                                            } else {
                                                showError(getString(R.string.toast_openlock_error));
                                            }
                                        } else {
                                            showError(response.getMsg());
                                        }
                                    } else {
                                        showError(getString(R.string.toast_openlock_error));
                                    }
                                    // Cleared on every response path so a fresh scan can unlock
                                    // again; the Bluetooth outcome arrives later through the lock
                                    // callbacks, not here.
                                    unlocking = false;
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            unlocking = false;
                            showError(getString(R.string.toast_openlock_error));
                        }
                    }), this);
        }
    }

    /**
     * dismissAllowingStateLoss lets the dialog close even when the fragment's state has already
     * been saved.
     */
    private void showError(String msg) {
        progressDialog.dismissAllowingStateLoss();
        ToastUtils.showToast(msg);
    }

    private void showLoadingDialog() {
        progressDialog.show(getChildFragmentManager(), TAG);
    }

    @Override
    public void onError(String msg) {
        if (!scanHandled) {
            scanHandled = true;
            if (!TextUtils.isEmpty(msg)) {
                showError(msg);
            } else {
                showError(getString(R.string.toast_openlock_error));
            }
            bluetoothLockController.disconnect();
        }
    }
    /**
     * Posts the order id from openLock. A success reply is only logged. A network error triggers
     * one recursive retry, because retried stays set until checkCyclingStatus starts a new
     * attempt, so each attempt sends at most two requests.
     */
    private void updateCyclingBill() {
        String url = "https://www.rental.example/sharevehicles/api/updatecyclingbill";
        RequestSender.addToRequestQueue(
                new GsonRequest<>(Request.Method.POST, url, BaseResponse.class, null,
                        RequestParams.unlockParams(orderId, "", ""),
                        new Response.Listener<BaseResponse>() {
                            @Override
                            public void onResponse(BaseResponse response) {
                                if (response != null && response.isSuccess()) {
                                    LogUtils.log(TAG, "loadBillBegin");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!retried) {
                            retried = true;
                            updateCyclingBill();
                        }
                        LogUtils.log(TAG, "onErrorResponse");
                    }
                }), this);
    }
}
