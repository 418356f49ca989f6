/*
 * Shows the about screen. The toolbar is set up through initToolbar, and its navigation button
 * closes the activity. The text view shows the version name from AppVersionUtils with a "v"
 * prefix.
 */
package com.brivolix.client.jiaoyun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.util.AppVersionUtils;

/**
 * 关于我们Activity
 */
public class AboutActivity extends BaseActivity {

    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        versionText = (TextView) findViewById(R.id.tv_version_name);
        // If AppVersionUtils returns "2.1", the text reads "v2.1".
        versionText.setText("v" + AppVersionUtils.getVersionName(this));
    }

}
