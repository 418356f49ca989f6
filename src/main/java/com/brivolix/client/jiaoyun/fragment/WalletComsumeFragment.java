/*
 * Shows a paged, pull-to-refresh list of wallet consumption records fetched from the server.
 * loadPage is the single entry point: pull refresh, the reload button and the base-class load hook
 * all request page 1, which replaces the list, while load-more requests the next page and appends
 * to it. Each request is a Volley GsonRequest whose listeners run later and update the shared
 * adapter and the empty and failure overlays, and both listeners end the pull spinner. The view
 * fields and the adapter are assigned in onViewCreated, so loadPage must not run before that.
 */
package com.brivolix.client.jiaoyun.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.brivolix.client.jiaoyun.base.BaseFragment;
import com.brivolix.client.jiaoyun.bean.DepositBean;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.map.RequestSender;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费明细
 */

public class WalletComsumeFragment extends BaseFragment implements View.OnClickListener,
        PullLoadMoreRecyclerView.PullLoadMoreListener{
    /**
     * Shown when a page-1 load brings back no rows, and hidden again at the start of every page-1
     * load.
     */
    private RelativeLayout noContentLayout;
    /**
     * Shown only when a page-1 request fails at the network level; the reload button retries with
     * loadPage(1).
     */
    private RelativeLayout loadFailLayout;
    private Button reloadButton;
    private DetailAdapter adapter;
    private PullLoadMoreRecyclerView recyclerView;

    /**
     * Fetches one page and applies it to the adapter. Page 1 counts as a refresh: the overlays are
     * hidden, the spinner is shown and the result replaces the list, while any higher page is
     * appended. The listeners capture page and isRefresh as final values, so each callback acts on
     * the page it requested even if another load has started since.
     */
    private void loadPage(final int page) {
        final boolean isRefresh = page == 1;
        if (isRefresh) {
            noContentLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.GONE);
            recyclerView.setRefreshing(true);
        }

        // The second argument to chargeBillUrl is 5 here, and the response body is parsed into
        // DepositBean.DepositList.
        GsonRequest<DepositBean.DepositList> request = new GsonRequest<>(Request.Method.GET,
                ApiUrls.chargeBillUrl(page, 5),
                DepositBean.DepositList.class,
                null,
                null,
                new Response.Listener<DepositBean.DepositList>() {
                    @Override
                    public void onResponse(DepositBean.DepositList response) {
                        // A null response, a failed isSuccess or a null data block each end in a
                        // toast without touching the list, except for the page-1 null-data case
                        // below.
                        if (response != null) {
                            if (response.isSuccess()) {
                                if(response.getData() != null){
                                    if (isRefresh) {
                                        // On refresh, a null or empty row list still replaces the
                                        // adapter contents with an empty list, so rows from an
                                        // earlier load disappear and the no-content overlay
                                        // appears.
                                        if (response.getData().getRows() != null && response.getData().getRows().size() > 0) {
                                            adapter.setData(response.getData().getRows());
                                        } else {
                                            adapter.setData(new ArrayList<DepositBean>());
                                            noContentLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // Appending stops once the requested page passes the
                                        // server's page count: for page 3 with getPageCounts() of
                                        // 2, the rows are ignored and a no-more toast is shown.
                                        if (page <= response.getData().getPageCounts()) {
                                            adapter.addData(response.getData().getRows());
                                        } else {
                                            ToastUtils.showToast(getString(R.string.toast_no_more));
                                        }
                                    }
                                }else{
                                    // A page-1 response without data clears the list, shows the
                                    // no-content overlay and shows the server message; a later
                                    // page only shows the network-error toast.
                                    if(isRefresh){
                                        adapter.setData(new ArrayList<DepositBean>());
                                        noContentLayout.setVisibility(View.VISIBLE);
                                        ToastUtils.showToast(response.getMsg());
                                    }else{
                                        ToastUtils.showToast(getString(R.string.toast_network_error));
                                    }
                                }
                            } else {
                                ToastUtils.showToast(response.getMsg());
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                        }
                        // Every branch above reaches this call, so the pull spinner or load-more
                        // footer does not stay active after a response.
                        recyclerView.setPullLoadMoreCompleted();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed load-more keeps the rows already shown; only a failed refresh
                        // brings up the failure overlay.
                        if (isRefresh) {
                            loadFailLayout.setVisibility(View.VISIBLE);
                        }
                        recyclerView.setPullLoadMoreCompleted();
                        ToastUtils.showToast(getString(R.string.toast_network_error));
                    }
                });

        // Queues the request and passes this fragment to RequestSender; the listeners fire
        // asynchronously afterwards.
        RequestSender.addToRequestQueue(request, this);
    }

    public static WalletComsumeFragment newInstance(){
        return new WalletComsumeFragment();
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        // The next page number comes from MiscUtils.pageCount applied to the number of rows the
        // adapter already holds, plus one.
        loadPage(MiscUtils.pageCount(adapter.getItemCount()) + 1);
    }

    /**
     * BaseFragment's loading hook starts from page 1, the same as a pull refresh.
     */
    @Override
    protected void loadData() {
        loadPage(1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Only the reload button is handled here, and it retries from page 1.
        switch (v.getId()) {
            case R.id.btn_reload:
                loadPage(1);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_detail,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields must be bound before any loadPage call, because loadPage and its listeners
        // use them directly.
        noContentLayout = (RelativeLayout) view.findViewById(R.id.rl_no_content);
        loadFailLayout = (RelativeLayout) view.findViewById(R.id.rl_load_fail);
        reloadButton = (Button) view.findViewById(R.id.btn_reload);
        recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recyclerview);

        recyclerView.setLinearLayout();
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setColorSchemeResources(R.color.productColor, R.color.productColor);
        // Sets the refresh indicator's resting offset to the toolbar height below the top.
        recyclerView.getSwipeRefreshLayout().setProgressViewOffset(false, 0, getResources().getDimensionPixelOffset(R.dimen.toolbar_height));

        reloadButton.setOnClickListener(this);

        recyclerView.setOnPullLoadMoreListener(this);
    }

    /**
     * Holds the current rows; items stays null until the first setData call.
     */
    private class DetailAdapter extends RecyclerView.Adapter {
        private List<DepositBean> items;

        /**
         * Returns null for positions out of range or before any data is set, and onBindViewHolder
         * then skips the row.
         */
        public DepositBean getItem(int position) {
            return (items != null && items.size()>position && position >= 0) ? items.get(position) : null;
        }

        public void setData(List<DepositBean> result) {
            items = result;
            notifyDataSetChanged();
        }

        /**
         * Appends to the list given in the last setData, so setData must have run first; the whole
         * list is redrawn rather than a range.
         */
        public void addData(List<DepositBean> result) {
            items.addAll(result);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returns zero while no list has been set.
            return (items != null && items.size() > 0) ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DetailHolder) {
                DetailHolder detailHolder = (DetailHolder) holder;
                DepositBean item = getItem(position);
                if (item != null) {

                    detailHolder.titleView.setText("");
                    detailHolder.dateView.setText(item.getCreateTime());
                    // The amount text is built from MiscUtils.formatNumber applied to the record's
                    // amount.
                    detailHolder.amountView.setText("" + MiscUtils.formatNumber(item.getAmount(),"") + "");

                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_detail, parent, false));
        }


        /**
         * Caches the three text views of one row so that binding does not search the layout again.
         */
        class DetailHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView dateView;
            private TextView amountView;

            public DetailHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_detail_title);
                dateView = (TextView) itemView.findViewById(R.id.tv_detail_date);
                amountView = (TextView) itemView.findViewById(R.id.tv_detail_num);

            }
        }
    }
}
