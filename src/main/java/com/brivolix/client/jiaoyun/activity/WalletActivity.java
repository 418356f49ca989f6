package com.brivolix.client.jiaoyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.api.ApiUrls;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.bean.BalanceBean;
import com.brivolix.client.jiaoyun.extend.volley.toolbox.GsonRequest;
import com.brivolix.client.jiaoyun.fragment.WalletComsumeFragment;
import com.brivolix.client.jiaoyun.fragment.WalletDepositFragment;
import com.brivolix.client.jiaoyun.map.RequestSender;
import com.brivolix.client.jiaoyun.util.ToastUtils;

/**
 * 我的钱包：余额、押金、消费明细和充值明细
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_PAY = 1;

    private TextView balanceView;
    private TextView depositView;
    private ViewPager viewPager;
    private BalanceBean member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        balanceView = (TextView) findViewById(R.id.tv_balance);
        depositView = (TextView) findViewById(R.id.tv_deposit);
        findViewById(R.id.btn_recharge).setOnClickListener(this);
        findViewById(R.id.btn_deposit).setOnClickListener(this);
        findViewById(R.id.tv_tab_consume).setOnClickListener(this);
        findViewById(R.id.tv_tab_deposit).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        final Fragment[] pages = {WalletComsumeFragment.newInstance(), WalletDepositFragment.newInstance()};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        loadMember();
    }

    private void loadMember() {
        RequestSender.addToRequestQueue(new GsonRequest<BalanceBean.Data>(Request.Method.GET,
                ApiUrls.memberUrl(), BalanceBean.Data.class, null, null,
                new Response.Listener<BalanceBean.Data>() {
                    @Override
                    public void onResponse(BalanceBean.Data response) {
                        if (response == null) {
                            ToastUtils.showToast(getString(R.string.toast_network_error));
                        } else if (!response.isSuccess() || response.getData() == null) {
                            ToastUtils.showToast(response.getMsg());
                        } else {
                            member = response.getData();
                            balanceView.setText(String.valueOf(member.getAccountBalance()));
                            depositView.setText(String.valueOf(member.getDeposit()));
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
            case R.id.btn_deposit:
                if (member == null) {
                    loadMember();
                    break;
                }
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra("pay_type", v.getId() == R.id.btn_recharge ? "0" : "1");
                intent.putExtra("balance_num", member.getAccountBalance());
                intent.putExtra("deposit_num", member.getDepositStandard());
                startActivityForResult(intent, REQUEST_PAY);
                break;
            case R.id.tv_tab_consume:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_tab_deposit:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY && resultCode == 1000) {
            loadMember();
        }
    }
}
