/*
 * Base activity that binds the layout's R.id.toolbar as the support action bar on demand, and
 * reports each activity creation to the Umeng push agent.
 */
package com.brivolix.client.jiaoyun.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.umeng.message.PushAgent;
import com.brivolix.client.jiaoyun.R;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Looks the view up only while the cached field is null. If the layout has no R.id.toolbar,
     * this returns null, and the next call searches again.
     */
    public Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    /**
     * Does the same lookup as getToolbar and also turns on the up arrow. If there is no toolbar
     * view, it tries the up arrow on whatever action bar the theme supplies instead.
     */
    public void initToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                try {
                    // getSupportActionBar can be null when the theme has no action bar. The
                    // resulting exception is swallowed, so the screen simply shows no up arrow.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                } catch (Exception e) {
                    // ignore...
                }
            }
        } else {
            try {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
                // ignore...
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for every activity that extends this class, once per onCreate, after the superclass
        // setup.
        PushAgent.getInstance(this).onAppStart();
    }

}
