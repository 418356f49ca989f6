/*
 * Lists the user's coupons page by page in a pull-to-refresh list. loadCoupons sends a GET request
 * for one page; page 1 counts as a refresh and replaces the adapter's list and sets the empty and
 * failure panels. Higher pages append rows or report that there are no more. onCreate, onRefresh
 * and the reload button request page 1. onLoadMore derives the next page from the adapter's item
 * count. Each callback ends the loading spinner with setPullLoadMoreCompleted.
 */
package com.brivolix.client.jiaoyun.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.ApiUrls;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.bean.CouponBean;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼券页面
 */
public class CheckMyCouponActivity extends BaseActivity implements View.OnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {

    private PullLoadMoreRecyclerView recyclerView;

    /**
     * Shown when a refresh returns no rows or no data.
     */
    private RelativeLayout noContentLayout;

    /**
     * Shown only when a refresh request fails at the network level.
     */
    private RelativeLayout loadFailLayout;

    private Button reloadButton;

    private CouponAdapter adapter;

    /**
     * 查询礼券列表接口
     *
     * @param pageNo 页码
     */
    private void loadCoupons(final int pageNo) {

        // Only page 1 touches the empty and failure panels; a load-more leaves them and the
        // existing list alone.
        final boolean refresh = pageNo == 1;

        // Hides both panels before a refresh starts, so a status from an earlier attempt does not
        // stay on screen.
        if (refresh) {
            noContentLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.GONE);
        }

        // The spinner started here is stopped in both the success and the error callback.
        recyclerView.setRefreshing(true);
        // The response body is parsed into CouponBean.CouponList before onResponse runs.
        RequestSender.addToRequestQueue(new GsonRequest<>(Request.Method.GET,
                        ApiUrls.couponUrl(pageNo),
                        CouponBean.CouponList.class,
                        null,
                        null,
                        new Response.Listener<CouponBean.CouponList>() {
                            @Override
                            public void onResponse(CouponBean.CouponList response) {
                                if (response != null) { // 服务器有正常数据返回
                                    if (response.isSuccess()) {
                                        if (response.getData() != null) {

                                            if (refresh) { // 下拉刷新
                                                // Null or empty rows become a fresh empty list, so
                                                // later appendCoupons calls have a list to add to.
                                                if (response.getData().getRows() != null && response.getData().getRows().size() > 0) {
                                                    adapter.setCoupons(response.getData().getRows());
                                                } else {
                                                    adapter.setCoupons(new ArrayList<CouponBean>());
                                                    noContentLayout.setVisibility(View.VISIBLE);
                                                }
                                            } else { // 上拉加载更多
                                                // With pageCounts 3, a request for page 4 only shows
                                                // the "no more" toast and the list is unchanged.
                                                if (pageNo <= response.getData().getPageCounts()) {
                                                    adapter.appendCoupons(response.getData().getRows());
                                                } else {
                                                    ToastUtils.showToast(getString(R.string.toast_no_more));
                                                }
                                            }

                                        } else { // 用户无数据返回

                                            // Missing data on a refresh shows the empty panel and
                                            // the server message. On a load-more it shows the
                                            // network error toast.
                                            if (refresh) { // 下拉刷新
                                                noContentLayout.setVisibility(View.VISIBLE);
                                                ToastUtils.showToast(response.getMsg());
                                            } else { // 上拉加载更多
                                                ToastUtils.showToast(getString(R.string.toast_network_error));
                                            }

                                        }
                                    } else { // 服务器返回错误
                                        // A server-side failure only shows its message; panels and
                                        // list stay as they were.
                                        ToastUtils.showToast(response.getMsg());
                                    }
                                } else { // 服务器无数据返回
                                    ToastUtils.showToast(getString(R.string.toast_network_error));
                                }

                                recyclerView.setPullLoadMoreCompleted();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // 加载失败
                                if (refresh) { // 下拉刷新
                                    // A failed load-more keeps the rows already shown and shows no
                                    // panel.
                                    loadFailLayout.setVisibility(View.VISIBLE);
                                }

                                recyclerView.setPullLoadMoreCompleted();
                                ToastUtils.showToast(getString(R.string.toast_network_error));
                            }
                        }),
                this);
    }

    @Override
    public void onRefresh() {
        // 加载第一页数据
        loadCoupons(1);
    }

    @Override
    public void onLoadMore() {
        // 加载下一页数据
        loadCoupons(MiscUtils.pageCount(adapter.getItemCount()) + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                // Retrying always restarts from page 1, which clears both panels first.
                loadCoupons(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_my_coupon);

        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noContentLayout = (RelativeLayout) findViewById(R.id.rl_no_content);
        loadFailLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);
        reloadButton = (Button) findViewById(R.id.btn_reload);

        recyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLinearLayout();

        adapter = new CouponAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setColorSchemeResources(R.color.productColor, R.color.productColor);
        // Moves the refresh spinner's resting position down by the toolbar height, so it appears
        // below the toolbar.
        recyclerView.getSwipeRefreshLayout().setProgressViewOffset(false, 0, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));

        reloadButton.setOnClickListener(this);
        recyclerView.setOnPullLoadMoreListener(this);

        loadCoupons(1);
    }

    /**
     * Holds the coupon list, which stays null until the first setCoupons call.
     */
    class CouponAdapter extends RecyclerView.Adapter {

        private List<CouponBean> coupons;

        public CouponBean getItem(int position) {
            // Returns null for a null list or an out-of-range position, so onBindViewHolder skips
            // that row.
            return coupons != null && coupons.size() > position && position >= 0 ? coupons.get(position) : null;
        }

        public void setCoupons(List<CouponBean> coupons) {
            // Keeps the passed list itself, so later appends go into that same list object.
            this.coupons = coupons;
            this.notifyDataSetChanged();
        }

        public void appendCoupons(List<CouponBean> coupons) {
            this.coupons.addAll(coupons);
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while the list is null.
            return coupons != null && coupons.size() > 0 ? coupons.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_my_coupon, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CouponViewHolder) {
                CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
                CouponBean coupon = getItem(position);
                if (coupon != null) {
                    // An isUsed value of 0 shows the unused label; any other value shows the used
                    // label.
                    if (coupon.getIsUsed() == 0) {
                        couponViewHolder.usedText.setText("未使用");
                    } else {
                        couponViewHolder.usedText.setText("已使用");
                    }
                }
            }
        }

        class CouponViewHolder extends RecyclerView.ViewHolder {
            private TextView usedText;
            private TextView dateText;
            private TextView introText;

            public CouponViewHolder(View itemView) {
                super(itemView);
                usedText = (TextView) itemView.findViewById(R.id.tv_used);
                dateText = (TextView) itemView.findViewById(R.id.tv_coupon_date);
                introText = (TextView) itemView.findViewById(R.id.tv_coupon_intro);
            }
        }
    }

}
