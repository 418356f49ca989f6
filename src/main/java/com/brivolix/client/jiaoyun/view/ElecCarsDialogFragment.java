/*
 * Bottom dialog for a charging station. newInstance() packs the type and the station into
 * arguments, onViewCreated fills the shared marker-info layout from the station, and onStart turns
 * the window into a full-width strip at the bottom with a slide animation. Without a station it
 * shows only a prompt to pick one.
 */
package com.brivolix.client.jiaoyun.view;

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
import com.brivolix.client.jiaoyun.bean.SiteBean;

/**
 * The electric-car tab's bottom dialog: the chosen station's name, address and car counts, or a
 * prompt to choose one on the map.
 */
public class ElecCarsDialogFragment extends DialogFragment {

    /**
     * Keys into the arguments bundle; the bundle is kept when the fragment is recreated.
     */
    private static final String ARG_TYPE = "draft_type";
    private static final String ARG_SITE = "draft_list";

    public static ElecCarsDialogFragment newInstance(String type, SiteBean site) {
        ElecCarsDialogFragment fragment = new ElecCarsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putSerializable(ARG_SITE, site);
        // Arguments, unlike constructor parameters, survive the framework recreating the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before content is added, so this happens before
        // inflating.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_marker_info, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SiteBean site = (SiteBean) getArguments().getSerializable(ARG_SITE);
        TextView siteName = (TextView) view.findViewById(R.id.tv_site);
        TextView carCount = (TextView) view.findViewById(R.id.tv_bike_count);
        TextView parkCount = (TextView) view.findViewById(R.id.tv_stake_count);
        // The layout is shared, so here its count icons are swapped for car and parking icons and
        // its refresh button is hidden.
        carCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_car, 0, 0, 0);
        parkCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_p, 0, 0, 0);
        view.findViewById(R.id.tv_refresh).setVisibility(View.GONE);
        if (site == null) {
            // Without a station only the name line changes; the address and counts keep the
            // layout's own text.
            siteName.setText(R.string.msg_choose_car_site);
        } else {
            siteName.setText(site.getStationName());
            ((TextView) view.findViewById(R.id.tv_address)).setText(site.getAddress());
            // Cars present are the occupied stakes; for example, 10 stakes with 3 free shows 7
            // cars and 3 parking places.
            carCount.setText(String.valueOf(site.getStakeTotalCounts() - site.getStakeFreeCounts()));
            parkCount.setText(String.valueOf(site.getStakeFreeCounts()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set here, once the dialog's window exists. Full width plus bottom
        // gravity anchors it to the bottom edge, and the transparent background lets the layout's
        // own background show.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.AnimBottom);
            window.setBackgroundDrawableResource(R.color.transparent);
        }
    }
}
