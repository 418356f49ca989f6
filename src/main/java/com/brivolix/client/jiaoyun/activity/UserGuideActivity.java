/*
 * Guide screen whose one action opens a help page in BrowserActivity when the bicycle row is
 * tapped; the toolbar's back arrow closes it.
 */
package com.brivolix.client.jiaoyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.base.BaseActivity;

/**
 * 用户指南
 */
public class UserGuideActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlBicycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_guide);

        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The id rl_beycle is used here and in onClick, so both must change together with the
        // layout file.
        rlBicycle = (RelativeLayout) findViewById(R.id.rl_beycle);

        rlBicycle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_beycle:
                // Opens the fixed guide address through BrowserActivity.start with this activity
                // as the context.
                BrowserActivity.start(UserGuideActivity.this, "http://www.citytransit.example/bus/explain.html");
                break;
        }
    }
}
