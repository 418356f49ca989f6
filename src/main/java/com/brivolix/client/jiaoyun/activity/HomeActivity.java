package com.brivolix.client.jiaoyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.fragment.BikeHomeFragment;
import com.brivolix.client.jiaoyun.fragment.ElecCarsHomeFragment;
import com.brivolix.client.jiaoyun.util.UserSettings;

/**
 * 首页：自行车和电动车两个标签
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAB_BIKE = "tab_bike";
    public static final String TAB_CAR = "tab_car";

    public static String currentTab = TAB_BIKE;

    private TextView bikeTab;
    private TextView carTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getToolbar();

        bikeTab = (TextView) findViewById(R.id.tv_tab_bike);
        carTab = (TextView) findViewById(R.id.tv_tab_car);
        bikeTab.setOnClickListener(this);
        carTab.setOnClickListener(this);

        showTab(TAB_BIKE);
    }

    private void showTab(String tab) {
        currentTab = tab;
        bikeTab.setSelected(TAB_BIKE.equals(tab));
        carTab.setSelected(TAB_CAR.equals(tab));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String other : new String[]{TAB_BIKE, TAB_CAR}) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(other);
            if (other.equals(tab)) {
                if (fragment == null) {
                    fragment = TAB_BIKE.equals(tab) ? BikeHomeFragment.newInstance("", "")
                            : new ElecCarsHomeFragment();
                    transaction.add(R.id.fl_container, fragment, tab);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_bike:
                showTab(TAB_BIKE);
                break;
            case R.id.tv_tab_car:
                showTab(TAB_CAR);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> target = null;
        boolean needsLogin = true;
        switch (item.getItemId()) {
            case R.id.action_user_info:
                target = UserInfoActivity.class;
                break;
            case R.id.action_wallet:
                target = WalletActivity.class;
                break;
            case R.id.action_my_route:
                target = MyRouteActivity.class;
                break;
            case R.id.action_coupon:
                target = CheckMyCouponActivity.class;
                break;
            case R.id.action_user_guide:
                target = UserGuideActivity.class;
                needsLogin = false;
                break;
            case R.id.action_setting:
                target = SettingActivity.class;
                needsLogin = false;
                break;
            case R.id.action_nfc:
                target = NfcActivity.class;
                needsLogin = false;
                break;
        }
        if (target == null) {
            return super.onOptionsItemSelected(item);
        }
        if (needsLogin && !UserSettings.isLoggedIn()) {
            target = LoginActivity.class;
        }
        startActivity(new Intent(this, target));
        return true;
    }
}
