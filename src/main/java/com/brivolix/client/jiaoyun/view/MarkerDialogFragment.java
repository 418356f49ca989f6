/*
 * Shows one site's details in a sheet anchored to the bottom of the screen, and can refresh the
 * site's counts from the server. newInstance stores the SiteBean and a type string in the
 * arguments, and onCreate reads them back. onViewCreated binds the views and the refresh click,
 * then onActivityCreated fills the views from the bean. On the bike tab, onActivityCreated also
 * starts loadSiteInfo, which fetches the station and rewrites the two counts; the refresh label
 * calls the same method. A loading flag shared by both paths stops a second request from starting
 * while one is pending, and dismiss events are forwarded to an optional listener.
 */
package com.brivolix.client.jiaoyun.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.ApiUrls;
import com.brivolix.client.jiaoyun.activity.HomeActivity;
import com.brivolix.client.jiaoyun.bean.SiteBean;
import com.brivolix.client.jiaoyun.util.ImageUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;

import de.hdodenhof.circleimageview.CircleImageView;

public class MarkerDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle keys used by newInstance to write the arguments and by onCreate to read them back.
     */
    private static final String ARG_DRAFT_TYPE = "draft_type";
    private static final String ARG_BEAN = "draft_list";

    private TextView siteNameView;
    private TextView addressView;
    private TextView bikeCountView;
    private TextView stakeCountView;
    private TextView distanceView;
    private TextView refreshView;
    private CircleImageView siteImageView;


    private SiteBean site;
    private String draftType;

    /**
     * Set by the host; onDismiss passes the dialog to it after the fragment's own dismissal
     * handling.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public static MarkerDialogFragment newInstance(String draftType, SiteBean site) {
        MarkerDialogFragment fragment = new MarkerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BEAN, site);
        args.putString(ARG_DRAFT_TYPE, draftType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * True from the moment a request is built until its success or error callback runs; calls made
     * in between are ignored.
     */
    private boolean loading = false;

    /**
     * Only the bike and stake counts are refreshed. The name, address and distance stay as
     * onActivityCreated set them.
     */
    public void loadSiteInfo(String siteId) {
        if (!loading) {
            loading = true;
            GsonRequest<SiteBean.SiteInfoBean> request = new GsonRequest<>(Request.Method.GET,
                    ApiUrls.stationUrl(siteId), SiteBean.SiteInfoBean.class, null, null,
                    new Response.Listener<SiteBean.SiteInfoBean>() {
                        @Override
                        public void onResponse(SiteBean.SiteInfoBean siteInfoBean) {
                            // A null body, a failed result or missing data leaves the shown counts
                            // unchanged; loading is cleared in every case.
                            if (siteInfoBean != null && siteInfoBean.isSuccess() &&
                                    siteInfoBean.getData() != null) {
                                // Bikes shown = total stakes minus free stakes. For example, 20
                                // total and 7 free gives 13 bikes and 7 free stakes.
                                bikeCountView.setText(String.valueOf(siteInfoBean.getData().getStakeTotalCounts() -
                                        siteInfoBean.getData().getStakeFreeCounts()));
                                stakeCountView.setText(String.valueOf(siteInfoBean.getData().getStakeFreeCounts()));
                            }
                            loading = false;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    loading = false;
                }
            });

            // The request is handed to RequestSender together with this fragment.
            RequestSender.addToRequestQueue(request, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a site, the views keep their layout defaults and no request is made.
        if (site != null) {
            siteNameView.setText(site.getStationName());
            addressView.setText(site.getAddress());
            // Same formula as in loadSiteInfo, applied to the bean's own counts, so the first
            // values come from the arguments before any network data arrives.
            bikeCountView.setText(String.valueOf(site.getStakeTotalCounts() - site.getStakeFreeCounts()));
            stakeCountView.setText(String.valueOf(site.getStakeFreeCounts()));
            // The distance is shown as stored in the bean, with " km" appended.
            distanceView.setText(site.getDistance() + " km");
            ImageUtils.displayImage(siteImageView, site.getStationPicture());

            // Icons depend on HomeActivity's static current tab. Only the bike tab asks the server
            // for live counts; the car tab just swaps the icons, and any other tab leaves both
            // icons and counts as set above.
            if (HomeActivity.TAB_BIKE.equals(HomeActivity.currentTab)) {
                bikeCountView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_home_bike), null, null, null);
                stakeCountView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_home_stake), null, null, null);
                loadSiteInfo(site.getId());
            } else if (HomeActivity.TAB_CAR.equals(HomeActivity.currentTab)) {
                bikeCountView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_home_car), null, null, null);
                stakeCountView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.ic_home_p), null, null, null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refresh:
                // The site may be null when the arguments lacked it, in which case the tap does
                // nothing.
                if (site != null) {
                    loadSiteInfo(site.getId());
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Left null if the bean is absent; onActivityCreated and onClick both check for that.
            site = (SiteBean) getArguments().getSerializable(ARG_BEAN);
            draftType = getArguments().getString(ARG_DRAFT_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The window feature has to be requested before the dialog's content is set, which
        // DialogFragment does only after this view is returned.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_marker_info, container);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);//点击dialog之外dismiss dialog
        Window dialogWindow = getDialog().getWindow();//选中当前的window
        // The layout changes are skipped when the dialog has no window.
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();

            params.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高度
            params.gravity = Gravity.BOTTOM;//设置显示位置
            params.dimAmount = 0.0f;//设置阴影透明度
            dialogWindow.setAttributes(params);//调用setAttributes()方法对WindowManager.Layoutparams进行赋值

            dialogWindow.setWindowAnimations(R.style.AnimBottom);//设置对话框入场和出场的动画
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);//清除背景色
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound here, before onActivityCreated fills them and before any
        // loadSiteInfo callback writes to the counts.
        siteNameView = (TextView) view.findViewById(R.id.tv_site);
        addressView = (TextView) view.findViewById(R.id.tv_address);
        bikeCountView = (TextView) view.findViewById(R.id.tv_bike_count);
        stakeCountView = (TextView) view.findViewById(R.id.tv_stake_count);
        distanceView = (TextView) view.findViewById(R.id.tv_distance);
        refreshView = (TextView) view.findViewById(R.id.tv_refresh);
        siteImageView = (CircleImageView) view.findViewById(R.id.image_site);
        // The refresh label routes through onClick to loadSiteInfo, so repeated taps during a
        // pending request are ignored.
        refreshView.setOnClickListener(this);
    }
}
