package com.brivolix.client.jiaoyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.ApiUrls;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.bean.RouteBean;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的行程
 */
public class MyRouteActivity extends BaseActivity implements View.OnClickListener,
        PullLoadMoreRecyclerView.PullLoadMoreListener {

    private PullLoadMoreRecyclerView recyclerView;
    private RelativeLayout noContentLayout;
    private RelativeLayout loadFailLayout;
    private RouteAdapter adapter;

    private void loadRoutes(final int pageNo) {
        final boolean refresh = pageNo == 1;
        if (refresh) {
            noContentLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.GONE);
        }
        recyclerView.setRefreshing(true);
        RequestSender.addToRequestQueue(new GsonRequest<>(Request.Method.GET,
                ApiUrls.cyclingBillUrl(pageNo), RouteBean.RouteList.class, null, null,
                new Response.Listener<RouteBean.RouteList>() {
                    @Override
                    public void onResponse(RouteBean.RouteList response) {
                        if (response == null) {
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                        } else if (!response.isSuccess()) {
                            ToastUtils.showToast(response.getMsg());
                        } else if (response.getData() == null) {
                            if (refresh) {
                                noContentLayout.setVisibility(View.VISIBLE);
                            }
                            ToastUtils.showToast(response.getMsg());
                        } else if (refresh) {
                            if (response.getData().getRows() != null && response.getData().getRows().size() > 0) {
                                adapter.setRoutes(response.getData().getRows());
                            } else {
                                adapter.setRoutes(new ArrayList<RouteBean>());
                                noContentLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (pageNo <= response.getData().getPageCounts()) {
                            adapter.appendRoutes(response.getData().getRows());
                        } else {
                            ToastUtils.showToast(getString(R.string.toast_no_more));
                        }
                        recyclerView.setPullLoadMoreCompleted();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (refresh) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
                recyclerView.setPullLoadMoreCompleted();
                ToastUtils.showToast(getString(R.string.toast_network_error));
            }
        }), this);
    }

    @Override
    public void onRefresh() {
        loadRoutes(1);
    }

    @Override
    public void onLoadMore() {
        loadRoutes(MiscUtils.pageCount(adapter.getItemCount()) + 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            loadRoutes(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_route);
        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noContentLayout = (RelativeLayout) findViewById(R.id.rl_no_content);
        loadFailLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);
        findViewById(R.id.btn_reload).setOnClickListener(this);

        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLinearLayout();
        adapter = new RouteAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setColorSchemeResources(R.color.productColor, R.color.productColor);
        recyclerView.setOnPullLoadMoreListener(this);

        loadRoutes(1);
    }

    private class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteHolder> {
        private List<RouteBean> routes;

        void setRoutes(List<RouteBean> routes) {
            this.routes = routes;
            notifyDataSetChanged();
        }

        void appendRoutes(List<RouteBean> more) {
            routes.addAll(more);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return routes == null ? 0 : routes.size();
        }

        @Override
        public RouteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RouteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_route, parent, false));
        }

        @Override
        public void onBindViewHolder(RouteHolder holder, int position) {
            final RouteBean route = routes.get(position);
            holder.timeView.setText(route.getBeginTime());
            holder.bikeView.setText(route.getBikeCode());
            holder.moneyView.setText(MiscUtils.formatNumber(route.getCyclingBillAmount(), "0.00"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MyRouteActivity.this, RouteDetailActivity.class)
                            .putExtra("param_info", route));
                }
            });
        }

        class RouteHolder extends RecyclerView.ViewHolder {
            private final TextView timeView;
            private final TextView bikeView;
            private final TextView moneyView;

            RouteHolder(View itemView) {
                super(itemView);
                timeView = (TextView) itemView.findViewById(R.id.tv_route_begin_time);
                bikeView = (TextView) itemView.findViewById(R.id.tv_bike_id);
                moneyView = (TextView) itemView.findViewById(R.id.tv_route_money);
            }
        }
    }
}
