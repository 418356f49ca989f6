/*
 * Lists stations near a map point chosen by the caller, with pull-to-refresh and appended pages.
 * onCreate reads three values from the launching intent: the search centre, the user's own
 * position and a site type. It then wires the list view and starts the first load. Refresh, the
 * reload button and load-more all go through loadSites, which sends one GET through the shared
 * Volley queue and either replaces or extends the adapter's list. The inner adapter picks an
 * occupancy icon for each row from the home screen's current tab and the site type, and shows the
 * straight-line distance from the user's position.
 */
package com.brivolix.client.jiaoyun.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.ApiUrls;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.bean.SiteBean;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;

import java.util.List;

public class NearSiteActivity extends BaseActivity implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {

    /**
     * Point the search is centred on; while it is null, loadSites sends no request.
     */
    private LatLng centerLatLng;
    /**
     * User's own position, used only to work out each row's distance.
     */
    private LatLng currentLatLng;
    /**
     * Type given by the caller; the adapter compares it with fixed values to choose the icon set
     * and the percentage formula.
     */
    private String siteType;

    private PullLoadMoreRecyclerView recyclerView;
    private SiteAdapter adapter;
    /**
     * Status panels over the list: one for an empty first page, one for a failed first page.
     */
    private RelativeLayout noContentLayout, loadFailLayout;
    private Button reloadButton;

    /**
     * Starts one site request. Only whether offset is zero matters: zero means a fresh load that
     * replaces the adapter's list, and anything else appends. The URL is built from the centre
     * point and the fixed 10000 argument, not from offset. Every response and error path ends with
     * setPullLoadMoreCompleted, so the spinner started below is stopped whatever the outcome.
     */
    private void loadSites(final int offset) {
        // With no centre point from the intent, nothing is requested and the spinner is never
        // started.
        if (null == centerLatLng) {
            return;
        }
        final boolean isRefresh = offset == 0;
        // Both status panels are hidden before a fresh load so that an earlier empty or failed
        // state doesn't stay on top of new results.
        if (isRefresh) {
            noContentLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.GONE);
        }
        recyclerView.setRefreshing(true);
        RequestSender.addToRequestQueue(new GsonRequest<SiteBean.SiteListBean>(
                        Request.Method.GET,
                        ApiUrls.nearbyStationsUrl(String.valueOf(centerLatLng.longitude), String.valueOf(centerLatLng.latitude), 10000),
                        SiteBean.SiteListBean.class,
                        null,
                        null,
                        new Response.Listener<SiteBean.SiteListBean>() {
                            @Override
                            public void onResponse(SiteBean.SiteListBean response) {
                                // Outcomes: a null response gives a network toast; a server-side
                                // failure shows the server message; success with a list replaces
                                // on refresh or appends otherwise; success without a list shows
                                // the empty panel plus the server message on refresh, or a network
                                // toast on a later page.
                                if (response != null) {
                                    if (response.isSuccess()) {
                                        if (response.getData() != null && response.getData().getList() != null) {
                                            if (isRefresh) {
                                                if (response.getData().getList().size() > 0) {
                                                    adapter.setSites(response.getData().getList());
                                                } else {
                                                    // An empty first page still replaces the list, so
                                                    // rows from a previous load are cleared before the
                                                    // empty panel appears.
                                                    adapter.setSites(response.getData().getList());
                                                    noContentLayout.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                // Appends into the same list object the adapter
                                                // already holds.
                                                adapter.addSites(response.getData().getList());
                                            }
                                        } else if (isRefresh) {
                                            noContentLayout.setVisibility(View.VISIBLE);
                                            ToastUtils.showToast(response.getMsg());
                                        } else {
                                            ToastUtils.showToast(getString(R.string.toast_network_error));
                                        }
                                    } else {
                                        ToastUtils.showToast(response.getMsg());
                                    }
                                } else {
                                    ToastUtils.showToast(getString(R.string.toast_network_error));
                                }
                                recyclerView.setPullLoadMoreCompleted();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Only a failed first page shows the failure panel with its reload
                                // button; a failed later page keeps the rows already shown and
                                // just shows a toast.
                                if (isRefresh) {
                                    loadFailLayout.setVisibility(View.VISIBLE);
                                }
                                recyclerView.setPullLoadMoreCompleted();
                                ToastUtils.showToast(getString(R.string.toast_network_error));
                            }
                        })
                , this);
    }

    @Override
    public void onRefresh() {
        // Offset zero marks this as a fresh load.
        loadSites(0);
    }

    @Override
    public void onLoadMore() {
        // The current row count is passed as the offset. With 20 rows the call appends; with 0
        // rows it is treated as a refresh instead.
        loadSites(adapter.getItemCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The reload button on the failure panel restarts from the first page.
            case R.id.btn_reload:
                loadSites(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold the list view, both status panels and the reload button looked up
        // below.
        setContentView(R.layout.activity_my_route);

        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // If the extras are missing, centerLatLng stays null and loadSites skips every request.
        if (null != getIntent()) {
            centerLatLng = getIntent().getParcelableExtra("param_latlng");
            currentLatLng = getIntent().getParcelableExtra("param_latlng_loc");
            siteType = getIntent().getStringExtra("param_type");
        }

        noContentLayout = (RelativeLayout) findViewById(R.id.rl_no_content);
        loadFailLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);
        reloadButton = (Button) findViewById(R.id.btn_reload);

        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLinearLayout();
        adapter = new SiteAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setColorSchemeResources(R.color.productColor, R.color.productColor);
        // Moves the refresh spinner's end position down by the toolbar height so that it shows
        // below the toolbar rather than behind it.
        recyclerView.getSwipeRefreshLayout().setProgressViewOffset(false, 0, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));

        reloadButton.setOnClickListener(this);

        recyclerView.setOnPullLoadMoreListener(this);
        // Push refresh is turned off in the list view; the first load is started directly at the
        // end of onCreate.
        recyclerView.setPushRefreshEnable(false);

        loadSites(0);
    }

    /**
     * Holds the current list by reference and binds each station to an icon, a name, a count text
     * and a distance.
     */
    private class SiteAdapter extends RecyclerView.Adapter {
        private List<SiteBean> sites;

        public SiteBean getItem(int position) {
            // Missing data or an out-of-range position gives null, and onBindViewHolder then
            // leaves the row unbound.
            if (null == sites || sites.size() <= position || position < 0) {
                return null;
            } else {
                return sites.get(position);
            }
        }

        public void setSites(List<SiteBean> sites) {
            // Keeps the given list itself, so later addSites calls grow that same list.
            this.sites = sites;
            notifyDataSetChanged();
        }

        public void addSites(List<SiteBean> sites) {
            this.sites.addAll(sites);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return null != sites && sites.size() > 0 ? sites.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates SiteViewHolder, so this check passes for every row
            // here.
            if (holder instanceof SiteViewHolder) {
                SiteViewHolder siteHolder = (SiteViewHolder) holder;
                SiteBean site = getItem(position);
                if (null != site) {
                    // The icon family and formula depend on the home screen's static current tab
                    // plus siteType. One formula gives (total - free) / total and the other gives
                    // free / total, both as percentages. With 20 total and 5 free these give 75
                    // and 25, and both fall in the middle icon. If the tab matches neither checked
                    // value, no icon is set and the title stays empty.
                    float availablePercent;
                    String title = "";
                    if (HomeActivity.TAB_BIKE.equals(HomeActivity.currentTab)) {
                        if ("bike".equals(siteType)) {
                            // A total of zero would divide by zero, so it maps to 0 and the empty
                            // icon.
                            if ((site.getStakeTotalCounts() != 0)) {
                                availablePercent = (float) (site.getStakeTotalCounts() - site.getStakeFreeCounts()) / (float) site.getStakeTotalCounts() * 100;
                            } else {
                                availablePercent = 0;
                            }

                            // Buckets: exactly 100 is all; 90 up to below 100 is high; above 10
                            // and below 90 is middle; above 0 up to 10 is low; anything else is
                            // empty. With 20 total and 19 free, this formula gives 1 / 20 * 100 =
                            // 5, so the low icon.
                            if (availablePercent == 100) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_bike_all);
                            } else if (availablePercent < 100 && availablePercent >= 90) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_bike_high);
                            } else if (availablePercent < 90 && availablePercent > 10) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_bike_middle);
                            } else if (availablePercent <= 10 && availablePercent > 0) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_bike_low);
                            } else {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_bike_empty);
                            }
                            // Under the bike tab only the bike type gets a label; the stake icons
                            // are shown with no prefix text.
                            title = "可用自行车数 ";
                        } else {
                            if ((site.getStakeTotalCounts() != 0)) {
                                availablePercent = (float) (site.getStakeFreeCounts()) / (float) site.getStakeTotalCounts() * 100;
                            } else {
                                availablePercent = 0;
                            }

                            if (availablePercent == 100) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_stake_all);
                            } else if (availablePercent < 100 && availablePercent >= 90) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_stake_high);
                            } else if (availablePercent < 90 && availablePercent > 10) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_stake_middle);
                            } else if (availablePercent <= 10 && availablePercent > 0) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_stake_low);
                            } else {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_stake_empty);
                            }
                        }
                    } else if ("".equals(HomeActivity.currentTab)) {
                        if ("".equals(siteType)) {
                            if ((site.getStakeTotalCounts() != 0)) {
                                availablePercent = (float) (site.getStakeTotalCounts() - site.getStakeFreeCounts()) / (float) site.getStakeTotalCounts() * 100;
                            } else {
                                availablePercent = 0;
                            }

                            if (availablePercent == 100) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_car_all);
                            } else if (availablePercent < 100 && availablePercent >= 90) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_car_high);
                            } else if (availablePercent < 90 && availablePercent > 10) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_car_middle);
                            } else if (availablePercent <= 10 && availablePercent > 0) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_car_low);
                            } else {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_car_empty);
                            }
                        } else {
                            if ((site.getStakeTotalCounts() != 0)) {
                                availablePercent = (float) (site.getStakeFreeCounts()) / (float) site.getStakeTotalCounts() * 100;
                            } else {
                                availablePercent = 0;
                            }

                            if (availablePercent == 100) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_p_all);
                            } else if (availablePercent < 100 && availablePercent >= 90) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_p_high);
                            } else if (availablePercent < 90 && availablePercent > 10) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_p_middle);
                            } else if (availablePercent <= 10 && availablePercent > 0) {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_p_low);
                            } else {
                                siteHolder.icon.setImageResource(R.drawable.ic_map_p_empty);
                            }
                        }
                        // This label applies to both icon sets under this tab.
                        title = "可用电动车数 ";
                    }
                    siteHolder.siteName.setText(site.getStationName());
                    // The count text is the label, then the used count (total minus free), then
                    // the free count.
                    String detailInfo = title + (site.getStakeTotalCounts() - site.getStakeFreeCounts()) + "" + site.getStakeFreeCounts();
                    siteHolder.stakeCount.setText(detailInfo);

                    // calculateLineDistance returns metres, so dividing by 1000 gives kilometres
                    // before formatting; this relies on currentLatLng from the intent.
                    String disNum = MiscUtils.formatNumber(AMapUtils.calculateLineDistance(new LatLng(site.getLatitude(), site.getLongitude()), currentLatLng) / 1000, "") + "";
                    siteHolder.distance.setText(disNum);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            return new SiteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_near_site, parent, false));
        }

        class SiteViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView siteName, stakeCount, distance;

            /**
             * Looks the row views up once per holder, so binding does no view lookups.
             */
            public SiteViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_bike);
                siteName = (TextView) itemView.findViewById(R.id.tv_site);
                stakeCount = (TextView) itemView.findViewById(R.id.tv_site_num);
                distance = (TextView) itemView.findViewById(R.id.tv_distance);
            }
        }
    }
}
