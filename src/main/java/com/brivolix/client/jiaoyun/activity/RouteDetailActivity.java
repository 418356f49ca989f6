/*
 * Shows the details of one ride handed over in the launching Intent and lets the user send a
 * written complaint about that ride's bill. onCreate reads the RouteBean extra, binds the views
 * and calls fillViews to copy the bean's fields into the labels. Tapping submit checks the reason
 * text and passes it with the ride's id to submitException, which posts it through RequestSender
 * with a GsonRequest. The loading overlay is shown when a request starts and hidden by whichever
 * listener answers.
 */
package com.brivolix.client.jiaoyun.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.RequestParams;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.base.BaseResponse;
import com.brivolix.client.jiaoyun.bean.RouteBean;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;

/**
 * 骑行详情
 */
public class RouteDetailActivity extends BaseActivity implements View.OnClickListener {

    private Button btnSubmit;
    private EditText edReason;

    private TextView tvBikeId;
    private TextView tvRouteBeginTime;
    private TextView tvRouteEndTime;
    private TextView tvRouteTime;
    private TextView tvRouteStart;
    private TextView tvRouteEnd;
    private TextView tvRouteMoney;

    private RelativeLayout rlLoading;

    /**
     * Ride taken from the "param_info" extra; it stays null when the extra is absent, and
     * fillViews then leaves every label as the layout defines it.
     */
    private RouteBean routeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_route_detail);

        if (getIntent() != null) {
            // getSerializableExtra returns null for a missing key, so routeBean can still be null
            // after this block even though the Intent exists.
            routeBean = (RouteBean) getIntent().getSerializableExtra("param_info");
        }

        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        edReason = (EditText) findViewById(R.id.ed_reason);
        tvBikeId = (TextView) findViewById(R.id.tv_bike_id);
        tvRouteTime = (TextView) findViewById(R.id.tv_route_time);
        tvRouteBeginTime = (TextView) findViewById(R.id.tv_route_begin_time);
        tvRouteEndTime = (TextView) findViewById(R.id.tv_route_end_time);
        tvRouteStart = (TextView) findViewById(R.id.tv_route_start);
        tvRouteEnd = (TextView) findViewById(R.id.tv_route_end);
        tvRouteMoney = (TextView) findViewById(R.id.tv_route_money);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);

        // The click listener is set before fillViews, but both run on the main thread inside
        // onCreate, so no tap can be handled before the labels are filled.
        btnSubmit.setOnClickListener(this);
        fillViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies routeBean into the labels and does nothing when routeBean is null.
     */
    private void fillViews() {
        if (routeBean != null) {
            // 车辆编号
            tvBikeId.setText("" + routeBean.getBikeCode());
            // 骑行时间
            tvRouteBeginTime.setText("" + routeBean.getBeginTime());
            tvRouteEndTime.setText("" + routeBean.getEndTime());
            // The raw duration from the bean is turned into display text by
            // MiscUtils.formatDuration before it is shown.
            tvRouteTime.setText("" + MiscUtils.formatDuration(routeBean.getDuationTime()));
            // 起点
            tvRouteStart.setText(routeBean.getBeginStationName());
            // 终点
            tvRouteEnd.setText(routeBean.getEndStationName());
            // 骑行费用
            tvRouteMoney.setText("" + MiscUtils.formatNumber(routeBean.getCyclingBillAmount(), "") + "");
        }
    }

    /**
     * Posts the complaint for one bill: the form body comes from RequestParams.feedbackParams and
     * the reply is parsed into a BaseResponse. The overlay is made visible first and hidden in
     * both the success and the error listener, so every outcome ends with it gone.
     */
    private void submitException(String cyclingBillId, String reason) {
        rlLoading.setVisibility(View.VISIBLE);

        // 提交
        GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(
                Request.Method.POST,
                "https://www.rideshare.example/sharevehicles/api/exceptionCyclingbill",
                BaseResponse.class,
                null,
                RequestParams.feedbackParams(cyclingBillId, reason),
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        // A null parsed response is handled like a network failure, while a parsed
                        // reply with isSuccess false shows the server's own message.
                        if (response != null) {
                            if (response.isSuccess()) {
                                ToastUtils.showToast("");
                            } else {
                                ToastUtils.showToast(response.getMsg());
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                        }
                        rlLoading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rlLoading.setVisibility(View.GONE);
                ToastUtils.showToast(getString(R.string.toast_network_error));
            }
        });
        RequestSender.addToRequestQueue(request, this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled; an empty reason shows a toast and stops before any
        // request is built, otherwise the text is sent as typed, without trimming, so input made
        // only of spaces is still submitted.
        switch (v.getId()) {
            case R.id.btn_submit:
                final String reason = edReason.getText().toString();
                if (TextUtils.isEmpty(reason)) {
                    ToastUtils.showToast("");
                    break;
                }
                submitException(routeBean.getId(), reason);
                break;
        }
    }
}
