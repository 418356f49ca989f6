/*
 * Hosts the rental map home screen: it shows nearby station markers on an AMap map and drives the
 * unlock flow from a button press to a Bluetooth lock command. Map events come back through the
 * MapCallback methods loadMarkers, onMarkerSelected and onMoveFinished, which fetch stations
 * around the map centre and draw them with SiteMarkerManager. Unlocking runs as a chain: a check
 * request to ApiUrls.newestBillUrl, a Bluetooth check, camera permission, a QR scan, and an
 * open-lock POST that returns the lock MAC and password; BluetoothPresenter then reports back
 * through onBikeNo or onError. A Handler tick counter acts as the timeout, and the flags mOpening,
 * mUnlockDone and mRetried keep each step from running twice.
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
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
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
import com.brivolix.client.jiaoyun.activity.InputTipsActivity;
import com.brivolix.client.jiaoyun.activity.LoginActivity;
import com.brivolix.client.jiaoyun.activity.NearSiteActivity;
import com.brivolix.client.jiaoyun.api.ApiUrls;
import com.brivolix.client.jiaoyun.api.RequestParams;
import com.brivolix.client.jiaoyun.base.BaseFragment;
import com.brivolix.client.jiaoyun.base.BaseResponse;
import com.brivolix.client.jiaoyun.bean.CyclingBean;
import com.brivolix.client.jiaoyun.bean.MacBillBean;
import com.brivolix.client.jiaoyun.bean.SiteBean;
import com.brivolix.client.jiaoyun.callback.BikeNoCallback;
import com.brivolix.client.jiaoyun.callback.MapCallback;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.extend.zxing.CaptureActivity;
import com.brivolix.client.jiaoyun.map.BluetoothPresenter;
import com.brivolix.client.jiaoyun.map.LocationPresenter;
import com.brivolix.client.jiaoyun.map.RequestSender;
import com.brivolix.client.jiaoyun.map.SiteMarkerManager;
import com.brivolix.client.jiaoyun.util.DensityUtils;
import com.brivolix.client.jiaoyun.util.LogUtils;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;
import com.brivolix.client.jiaoyun.util.UserSettings;
import com.brivolix.client.jiaoyun.view.AlertDialogBuilder;
import com.brivolix.client.jiaoyun.view.MarkerDialogFragment;
import com.brivolix.client.jiaoyun.view.ProgressDialogFragment;

import io.reactivex.functions.Consumer;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BikeHomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BikeHomeFragment extends BaseFragment implements View.OnClickListener,
        MapCallback, BikeNoCallback {
    /**
     * Used both as the log tag and as the fragment tag for the progress and marker dialogs.
     */
    public static final String TAG = BikeHomeFragment.class.getSimpleName();
    /**
     * Message what-code for the timeout tick. It is matched in mHandler and removed in onDestroy
     * and in dismissLoadingAndToast.
     */
    private static final int MSG_TIMER_TICK = 273;

    private FrameLayout mRefreshLayout;
    private ImageView mSearchImage;
    private ImageView mLocationImage;
    private ImageView mSiteListImage;

    private RelativeLayout mUseBikeButton;
    private RelativeLayout mShadowLayout;
    private RelativeLayout mUseBikeLayout;
    private RelativeLayout mShowButton;
    private ImageView mRefreshImage;
    private ImageView mBikeImage;
    private ImageView mStakeImage;
    private ImageView mArrowImage;

    private String mParam1;
    private String mParam2;
    private Activity mActivity;

    private LocationPresenter mMapManager;
    private BluetoothPresenter mLockManager;
    private SiteMarkerManager mSiteOverlay;

    /**
     * True while the use-bike panel sits in its collapsed position. It starts true, but
     * onActivityCreated expands the panel at once, so it is false after setup.
     */
    private boolean mCollapsed = true;
    /**
     * Guards against overlapping station requests. The response listener and the error listener
     * both clear it.
     */
    private boolean mLoadingSites = false;
    /**
     * True while the open-lock POST is in flight, so a second scan result cannot send another one.
     */
    private boolean mOpening = false;
    /**
     * Set by the first final outcome: success in onBikeNo, a Bluetooth error in onError, or the
     * timeout tick. Once it is true, requestOpenLock and later callbacks do nothing until
     * checkCyclingInfo resets it.
     */
    private boolean mUnlockDone = false;
    /**
     * Limits submitBill to one retry per unlock. It is reset together with mUnlockDone.
     */
    private boolean mRetried = false;
    /**
     * A single dialog instance: startTimeoutTimer shows it and dismissLoadingAndToast dismisses
     * it.
     */
    private ProgressDialogFragment mProgressDialog;

    private BluetoothAdapter mBluetoothAdapter;
    private MarkerDialogFragment mMarkerDialog;
    /**
     * Counts 100 ms ticks of the unlock timeout; the timeout fires when it reaches 100.
     */
    private int mTimerTicks = 0;

    /**
     * Either "bike" or "stake", chosen with the two toggle images and passed to the marker
     * manager, the marker dialog and the site list.
     */
    private String mMode;
    /**
     * The map centre and the device location from the most recent loadMarkers call.
     */
    private LatLng mCenterLatLng;
    private LatLng mLocationLatLng;

    /**
     * The order id from the open-lock response, the code reported by the lock, and the scanned
     * value. submitBill sends all three and clears them after a successful response.
     */
    private String mOrderId, mCode, mScanResult;

    private SupportMapFragment mMapFragment;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BikeHomeFragment.
     */
    public static BikeHomeFragment newInstance(String param1, String param2) {
        // Arguments are read back in onCreate under the same keys.
        BikeHomeFragment fragment = new BikeHomeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BikeHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was created through the bare constructor rather
        // than newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bike_home, container,
                false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRefreshLayout = (FrameLayout) view.findViewById(R.id.fl_refresh);
        mSearchImage = (ImageView) view.findViewById(R.id.iv_search);
        mLocationImage = (ImageView) view.findViewById(R.id.iv_location);
        mSiteListImage = (ImageView) view.findViewById(R.id.iv_site_list);

        mUseBikeButton = (RelativeLayout) view.findViewById(R.id.rl_use_bike_btn);
        mShadowLayout = (RelativeLayout) view.findViewById(R.id.rl_shadow);
        mUseBikeLayout = (RelativeLayout) view.findViewById(R.id.rl_use_bike);
        mShowButton = (RelativeLayout) view.findViewById(R.id.rl_show_btn);
        mRefreshImage = (ImageView) view.findViewById(R.id.iv_refresh);
        mBikeImage = (ImageView) view.findViewById(R.id.iv_bike);
        mStakeImage = (ImageView) view.findViewById(R.id.iv_stake);
        mArrowImage = (ImageView) view.findViewById(R.id.iv_arrow_down);

        // Every clickable view routes to onClick, which dispatches by view id.
        mUseBikeButton.setOnClickListener(this);
        mShowButton.setOnClickListener(this);
        mRefreshLayout.setOnClickListener(this);
        mSearchImage.setOnClickListener(this);
        mLocationImage.setOnClickListener(this);
        mSiteListImage.setOnClickListener(this);
        mBikeImage.setOnClickListener(this);
        mStakeImage.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup happens here rather than in onViewCreated because it needs the attached activity
        // and the child map fragment.
        mActivity = getActivity();
        mMode = "bike";
        FragmentManager fragmentManager = getChildFragmentManager();  //获取fragment管理器
        // The map is a child fragment declared in fragment_bike_home under R.id.map, so it is
        // found through the child fragment manager.
        mMapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        AMap map = mMapFragment.getMap();
        // The fragment passes itself as the callback, so map events arrive in loadMarkers,
        // onMarkerSelected and onMoveFinished, and lock events arrive in onBikeNo and onError.
        mMapManager = new LocationPresenter(getActivity(), map, this);
        mLockManager = new BluetoothPresenter(getContext(), this);
        mProgressDialog = ProgressDialogFragment.newInstance();
        expandPanel();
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
        // Drops any pending timeout tick so the handler does not touch the dialog or the lock
        // manager after destruction.
        mHandler.removeMessages(MSG_TIMER_TICK);
        if (null != mMapManager) {
            mMapManager.destroy();
        }
        if (null != mLockManager) {
            mLockManager.unbind(getContext());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapFragment != null) {
            // commitAllowingStateLoss lets the removal go through even when the host state has
            // already been saved, where a plain commit would throw.
            getChildFragmentManager().beginTransaction().remove(mMapFragment).commitAllowingStateLoss();  //记得要把fragment移除
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes match the startActivityForResult calls in this class: 100 is the
        // Bluetooth enable prompt, 101 is the QR scanner and 1000 is the place search.
        switch (requestCode) {
            case 100:
                // Result of the Bluetooth enable request
                if (Activity.RESULT_OK == resultCode) {
                    requestCameraAndScan();
                } else {
                    ToastUtils.showToast("");
                }
                break;
            case 101:
                // Result of the QR code scan
                if (Activity.RESULT_OK == resultCode && data != null) {
                    mScanResult = data.getStringExtra("RESULT");
                    if (!TextUtils.isEmpty(mScanResult)) {
                        // Handle scan result
                        if (mScanResult.startsWith("http")) {
                            mScanResult = MiscUtils.getQueryParam(mScanResult, "");
                        }
                        requestOpenLock(mScanResult);
                    } else {
                        ToastUtils.showToast("二维码格式有误");
                    }
                }
                break;
            case 1000:
                // Result of the place search
                if (resultCode == 1001 && data != null) {
                    Tip tip = data.getParcelableExtra("ExtraTip");
                    if (null != tip) {
                        // Only a tip with a point moves the map; the true argument is passed
                        // through to moveTo.
                        LatLonPoint p = tip.getPoint();
                        if (null != p) {
                            // 搜索到结果
                            mMapManager.moveTo(new LatLng(p.getLatitude(), p.getLongitude()), true);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void requestCameraAndScan() {
        // requestEach emits one Permission per requested name, and only CAMERA is requested here.
        new RxPermissions(mActivity).requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                switch (permission.name) {
                    case Manifest.permission.CAMERA:
                        if (permission.granted) {
                            if (null != mLockManager) {
                                // Binds BluetoothPresenter before the scanner starts; onDestroy
                                // unbinds it.
                                mLockManager.bind();
                            }
                            // The scan result returns to onActivityResult under code 101.
                            startActivityForResult(new Intent(mActivity, CaptureActivity.class), 101);
                            LogUtils.log("customScan", "customScancustomScan");
                        } else {
                            showCameraPermissionDenied();
                        }
                        break;
                }
            }
        });
    }

    private void checkBluetoothAndScan() {
        // The flow stops with a toast when the device lacks Bluetooth LE support.
        if (MiscUtils.hasBluetoothLe(mActivity)) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            // Ensures Bluetooth is available on the device and it is enabled. If not, ask to enable it.
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 100);
            } else {
                requestCameraAndScan();
            }
        } else {
            ToastUtils.showToast("手机不支持蓝牙4.0");
        }
    }

    private void showCameraPermissionDenied() {
        AlertDialogBuilder.create(getContext())
                .setMessage(R.string.msg_forbidden_camera)
                .setPositiveText(R.string.setting_button)
                .setNegativeText(R.string.negative_button)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's system details page so the user can grant the camera
                        // there.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_use_bike_btn:
                // A user who is not logged in is sent to the login screen, and the unlock flow
                // does not start.
                if (UserSettings.isLoggedIn()) {
                    checkCyclingInfo();
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
                break;
            case R.id.iv_search:
                startActivityForResult(new Intent(mActivity, InputTipsActivity.class), 1000);
                break;
            case R.id.iv_location:
                // The isLocating check keeps repeated taps from stacking location requests.
                if (mMapManager != null && !mMapManager.isLocating()) {
                    mMapManager.requestLocation();
                }
                break;
            case R.id.iv_site_list:
                // The site list needs the location that loadMarkers stores, so taps before the
                // first marker load are ignored.
                if (null == mLocationLatLng) {
                    return;
                }
                Intent intent = new Intent(mActivity, NearSiteActivity.class);
                intent.putExtra("param_latlng", mCenterLatLng);
                intent.putExtra("param_latlng_loc", mLocationLatLng);
                intent.putExtra("param_type", mMode);
                startActivity(intent);
                break;
            case R.id.fl_refresh:
                if (mMapManager != null) {
                    mMapManager.loadMarkers();
                }
                break;

            case R.id.iv_bike:
                // The pressed icons are swapped and markers are reloaded; the new mMode is read
                // when the station response builds the SiteMarkerManager.
                mBikeImage.setImageResource(R.drawable.ic_map_bike_press);
                mStakeImage.setImageResource(R.drawable.ic_map_stake);
                mMode = "bike";
                if (mMapManager != null) {
                    mMapManager.loadMarkers();
                }
                break;
            case R.id.iv_stake:
                mStakeImage.setImageResource(R.drawable.ic_map_stake_press);
                mBikeImage.setImageResource(R.drawable.ic_map_bike);
                mMode = "stake";
                if (mMapManager != null) {
                    mMapManager.loadMarkers();
                }
                break;
            case R.id.rl_show_btn:
                // Toggles the panel between its two positions.
                if (mCollapsed) {
                    expandPanel();
                } else {
                    collapsePanel();
                }
                break;
        }
    }

    private void expandPanel() {
        mCollapsed = false;
        // When expanded the panel sits at -25 dp and when collapsed at -77 dp, so collapsing moves
        // it 52 dp further in the negative Y direction. Both animations run for 500 ms.
        mUseBikeLayout.animate().translationY(-DensityUtils.dpToPx(25)).setDuration(500)
                .setInterpolator(new DecelerateInterpolator());
        // The arrow points at 180 degrees while expanded and at 0 while collapsed.
        mArrowImage.animate().rotation(180).setDuration(500).setInterpolator(new LinearInterpolator());
    }

    private void collapsePanel() {
        mCollapsed = true;
        mUseBikeLayout.animate().translationY(-DensityUtils.dpToPx(77)).setDuration(500)
                .setInterpolator(new DecelerateInterpolator());
        mArrowImage.animate().rotation(0).setDuration(500).setInterpolator(new LinearInterpolator());
    }

    @Override
    public void onMoveFinished() {
        // The visibility check means the shadow fades only once; later map moves find it GONE and
        // skip this step.
        if (mShadowLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator.ofFloat(mShadowLayout, "alpha", 1, 0).setDuration(500).start();
            // Hides the view after the same 500 ms the fade takes, so it leaves the layout once it
            // is fully transparent.
            mShadowLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mShadowLayout.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    @Override
    public void loadMarkers(final AMap map, LatLng newPos, LatLng loc) {
        // Calls that arrive while a request is still in flight are dropped, and their positions
        // are not stored.
        if (!mLoadingSites) {
            mCenterLatLng = newPos;
            mLocationLatLng = loc;
            // Old markers are removed before the request, so a failed or empty response leaves the
            // map with no stations.
            clearSiteMarkers();
            mLoadingSites = true;

            // Requests stations around the new map centre, passing longitude first and 10000 as
            // the radius argument.
            RequestSender.addToRequestQueue(new GsonRequest<SiteBean.SiteListBean>(
                    Request.Method.GET,
                    ApiUrls.nearbyStationsUrl(String.valueOf(newPos.longitude),
                            String.valueOf(newPos.latitude), 10000),
                    SiteBean.SiteListBean.class,
                    null,
                    null,
                    new Response.Listener<SiteBean.SiteListBean>() {
                        @Override
                        public void onResponse(SiteBean.SiteListBean resp) {
                            if (resp != null) {
                                if (resp.isSuccess()) {
                                    // A successful response with a null or empty list changes
                                    // nothing beyond the cleared map.
                                    if (resp.getData() != null && resp.getData().getList() != null
                                            && resp.getData().getList().size() > 0) {
                                        if (mSiteOverlay != null) {
                                            mSiteOverlay.removeMarkers();
                                        }
                                        // The manager is rebuilt with the centre and mode as they
                                        // stand when the response arrives, not when the request
                                        // was sent.
                                        mSiteOverlay = new SiteMarkerManager(map, resp.getData().getList(),
                                                mCenterLatLng, mMode);
                                        mSiteOverlay.addMarkers();
                                    }
                                } else {
                                    ToastUtils.showToast(resp.getMsg());
                                }
                            } else {
                                ToastUtils.showToast(getString(R.string.toast_network_error));
                            }
                            // The flag is reset on every response path, including null and
                            // failure, so the next map move can load again.
                            mLoadingSites = false;
                            onSiteLoadFinished();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                            mLoadingSites = false;
                            onSiteLoadFinished();
                        }
                    }
            ), this);
        }
    }

    private void clearSiteMarkers() {
        if (mSiteOverlay != null) {
            mSiteOverlay.removeMarkers();
        }
    }

    private void onSiteLoadFinished() {
    }

    @Override
    public void onMarkerSelected(final Marker marker) {
        // Only markers that carry a SiteBean as their object open a dialog.
        if (null == marker || null == marker.getObject()) {
            return;
        }
        final SiteBean site = (SiteBean) marker.getObject();
        LatLng startPoint = new LatLng(site.getLatitude(), site.getLongitude());
        // calculateLineDistance returns metres, which are divided by 1000 before formatting; for
        // example, 1530 m gives 1.53.
        float distance = AMapUtils.calculateLineDistance(startPoint, mLocationLatLng);
        site.setDistance(MiscUtils.formatNumber(distance / 1000, ""));
        if (mSiteOverlay != null) {
            // The marker shows its pressed icon while the dialog is open, and the dismiss listener
            // below restores the normal icon.
            mSiteOverlay.setPressedMarkerIcon(site, marker);
        }
        mMarkerDialog = MarkerDialogFragment.newInstance(mMode, site);
        mMarkerDialog.show(getChildFragmentManager(), TAG);
        mMarkerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mSiteOverlay != null) {
                    mSiteOverlay.setMarkerIcon(site, marker);
                }
            }
        });
    }

    private void requestOpenLock(String bikeNo) {
        // The request is ignored while one is already in flight or after the current unlock has
        // finished.
        if (!mOpening && !mUnlockDone) {
            mOpening = true;
            // The timer starts before the POST, so one timeout covers both the network call and
            // the Bluetooth step.
            startTimeoutTimer();

            RequestSender.addToRequestQueue(new GsonRequest<MacBillBean.Data>(
                    Request.Method.POST,
                    "https://www.rental.example/sharevehicles/api/cyclingbill",
                    MacBillBean.Data.class,
                    null,
                    RequestParams.qrCodeParams(bikeNo),
                    new Response.Listener<MacBillBean.Data>() {
                        @Override
                        public void onResponse(MacBillBean.Data resp) {
                            mOpening = false;
                            // A response that arrives after the timeout, or after another final
                            // outcome, is ignored; the dialog has already been dismissed.
                            if (mUnlockDone) {
                                return; // the unlock already timed out
                            }
                            if (null != resp) {
                                if (resp.isSuccess()) {
                                    if (null == resp.getData() || null == mLockManager) {
                                        dismissLoadingAndToast(getString(R.string.toast_openlock_error));
                                    } else {
                                        // Resetting the tick count gives the Bluetooth connection
                                        // a fresh window of about 10 s on its own.
                                        mTimerTicks = 0;
                                        mOrderId = resp.getData().getOrderId();
                                        String psw = resp.getData().getStakeMacPassword();
                                        String mac = resp.getData().getStakeMac();
                                        if (!TextUtils.isEmpty(mac)) {
                                            // The trimmed MAC, the order id and the password go to
                                            // BluetoothPresenter, which replies through onBikeNo
                                            // or onError.
                                            mLockManager.connect(mac.trim(), mOrderId, psw);
                                        } else {
                                            dismissLoadingAndToast(getString(R.string.toast_openlock_error));
                                        }
                                    }
                                } else {
                                    dismissLoadingAndToast(resp.getMsg());
                                }
                            } else {
                                dismissLoadingAndToast(getString(R.string.toast_openlock_error));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mOpening = false;
                            dismissLoadingAndToast(getString(R.string.toast_openlock_error));
                        }
                    }

            ), this);
        }
    }

    private void checkCyclingInfo() {
        RequestSender.addToRequestQueue(new GsonRequest<CyclingBean.CyclingInfoBean>(
                Request.Method.GET,
                ApiUrls.newestBillUrl(),
                CyclingBean.CyclingInfoBean.class,
                null,
                null,
                new Response.Listener<CyclingBean.CyclingInfoBean>() {
                    @Override
                    public void onResponse(CyclingBean.CyclingInfoBean resp) {
                        if (null != resp) {
                            if (resp.isSuccess()) {
                                // Clearing both flags here is the only way to allow a new unlock
                                // after an earlier one has finished.
                                mUnlockDone = false;
                                mRetried = false;
                                checkBluetoothAndScan();
                            } else {
                                ToastUtils.showToast(resp.getMsg());
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showToast(getString(R.string.toast_network_error));
                    }
                }
        ), this);
    }

    @Override
    public void onBikeNo(String bikeNo) {
        if (!mUnlockDone) {
            // The first final outcome wins, so a late lock report after a timeout or an error does
            // nothing.
            mUnlockDone = true;
            // mCode must be set before submitBill because unlockParams reads it.
            mCode = bikeNo;
            submitBill();
            dismissLoadingAndToast(getString(R.string.toast_openlock_success));
            // The lock connection is closed once the code has been received.
            mLockManager.disconnect();
        }
    }

    private void submitBill() {
        RequestSender.addToRequestQueue(new GsonRequest<BaseResponse>(
                Request.Method.POST,
                "https://www.rental.example/sharevehicles/api/updatecyclingbill",
                BaseResponse.class,
                null,
                RequestParams.unlockParams(mOrderId, mCode, mScanResult),
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse resp) {
                        if (null != resp && resp.isSuccess()) {
                            // The ids are cleared only on success, so the single retry resends the
                            // same values.
                            mOrderId = "";
                            mCode = "";
                            mScanResult = "";
                            LogUtils.log(TAG, "loadBillBegin");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // One retry per unlock: a second failure is only logged.
                        if (!mRetried) {
                            mRetried = true;
                            submitBill();
                        }
                        LogUtils.log(TAG, "onErrorResponse");
                    }
                }
        ), this);
    }

    @Override
    public void onError(String msg) {
        // Like onBikeNo, this only acts when no other outcome has ended the unlock yet, and it
        // falls back to the generic error text when msg is empty.
        if (!mUnlockDone) {
            mUnlockDone = true;
            if (!TextUtils.isEmpty(msg)) {
                dismissLoadingAndToast(msg);
            } else {
                dismissLoadingAndToast(getString(R.string.toast_openlock_error));
            }
            mLockManager.disconnect();
        }
    }

    private void startTimeoutTimer() {
        // Resets the count and sends the first tick at once. Each tick then schedules the next one
        // 100 ms later until the count reaches 100.
        mTimerTicks = 0;
        mProgressDialog.show(getChildFragmentManager(), TAG);
        mHandler.sendEmptyMessage(MSG_TIMER_TICK);
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMER_TICK:
                    // Trace: ticks are handled at counts 0, 1, and so on up to 99, each scheduling
                    // the next one, and the tick that sees 100 ends the unlock. This gives about
                    // 100 × 100 ms = 10 s. The timeout also sets mUnlockDone, so late responses
                    // and lock callbacks are ignored.
                    if (mTimerTicks >= 100) {
                        mUnlockDone = true;
                        dismissLoadingAndToast(getString(R.string.toast_openlock_timeout));
                        mLockManager.disconnect();
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_TIMER_TICK, 100);
                    }
                    mTimerTicks++;
                    break;
            }
            // Returning false leaves the message to the Handler's default handling.
            return false;
        }
    });

    private void dismissLoadingAndToast(String text) {
        // Every final unlock path goes through here: it stops the timeout, dismisses the progress
        // dialog and shows the outcome text.
        mHandler.removeMessages(MSG_TIMER_TICK);
        mProgressDialog.dismiss();
        ToastUtils.showToast(text);
    }
}
