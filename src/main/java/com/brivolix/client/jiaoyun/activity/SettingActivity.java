/*
 * Settings screen that shows the image cache size, clears that cache, switches push notifications
 * on and off, opens the about page and logs the user out. onCreate wires the click targets, starts
 * a worker thread that measures the image cache directory and hands the result to cacheHandler,
 * which updates the size label on the main thread, and sets the switch from the saved push
 * preference. onClick dispatches on the view id; logout returns RESULT_OK to the caller before
 * closing.
 */
package com.brivolix.client.jiaoyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.message.IUmengCallback;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.application.JiaoYunApplication;
import com.brivolix.client.jiaoyun.base.BaseActivity;
import com.brivolix.client.jiaoyun.util.CacheUtils;
import com.brivolix.client.jiaoyun.util.LogUtils;
import com.brivolix.client.jiaoyun.util.MiscUtils;
import com.brivolix.client.jiaoyun.util.ToastUtils;
import com.brivolix.client.jiaoyun.util.UserSettings;
import com.brivolix.client.jiaoyun.extend.image.CachedImageLoader;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used by the push enable and disable callbacks.
     */
    public static final String TAG = SettingActivity.class.getSimpleName();

    private TextView tvAddress;
    private TextView tvAbout;
    private TextView tvCacheSize;
    private SwitchCompat switchMessage;
    private RelativeLayout rlClearCache;
    private RelativeLayout rlMessage;

    private Button btnLogout;

    /**
     * Built in onCreate on the main thread, so its handleMessage runs there; it is the only route
     * by which the worker's result reaches the views.
     */
    private Handler cacheHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        initToolbar();
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAbout = (TextView) findViewById(R.id.tv_about);
        tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        switchMessage = (SwitchCompat) findViewById(R.id.switch_messge);
        rlMessage = (RelativeLayout) findViewById(R.id.rl_message);
        rlClearCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        btnLogout = (Button) findViewById(R.id.btn_logout);

        tvAddress.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        rlClearCache.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        // A Handler made with no arguments binds to the looper of the creating thread, here the
        // main thread, which makes the view updates below legal.
        cacheHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                String sizeInfo = data.getString("cacheSize");
                // An empty size string hides the label; any other value is shown exactly as
                // CacheUtils returned it.
                if ("".equals(sizeInfo)) {
                    tvCacheSize.setVisibility(View.GONE);
                } else {
                    tvCacheSize.setVisibility(View.VISIBLE);
                    tvCacheSize.setText(sizeInfo);
                }
            }
        };
        // Measuring a directory walks the file system, so it runs off the main thread; the result
        // travels in a Bundle under "cacheSize", the same key handleMessage reads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sizeInfo = CacheUtils.getFileSize(CacheUtils.getImageCacheDir());
                Bundle data = new Bundle();
                data.putString("cacheSize", sizeInfo);
                Message message = new Message();
                message.setData(data);
                cacheHandler.sendMessage(message);
            }
        }).start();

        // The switch starts from the stored preference, which only the onSuccess callbacks below
        // change.
        switchMessage.setChecked(UserSettings.isPushMessageEnabled());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 注销
            case R.id.btn_logout:
                // Clears the session and caches, then RESULT_OK tells the launching activity that
                // the user logged out.
                MiscUtils.logoutAndClearCaches();
                setResult(RESULT_OK);
                finish();
                break;
            // 清除缓存
            case R.id.rl_clear_cache:
                // Disabling clicks blocks repeated clears; nothing on this screen turns clicking
                // back on, so another clear needs the activity reopened.
                rlClearCache.setClickable(false);
                CachedImageLoader.getInstance(JiaoYunApplication.getContext()).clear();
                // The label is hidden after a fixed 1000 ms delay on the main thread instead of
                // after measuring the cache again; any exception thrown while updating is caught
                // and ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tvCacheSize.setVisibility(View.GONE);
                            ToastUtils.showToast("");
                        } catch (Exception e) {

                        }
                    }
                }, 1000);
                break;
            // 关于
            case R.id.tv_about:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;
            // 消息通知
            case R.id.rl_message:
                // The switch flips at once, while UserSettings is written only in onSuccess;
                // onFailure just logs, and the next onCreate sets the switch from the stored
                // value.
                if (switchMessage.isChecked()) {
                    switchMessage.setChecked(false);
                    JiaoYunApplication.getPushAgent().disable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            UserSettings.setPushMessage(false);
                            LogUtils.log(TAG, "umeng push disable success");
                        }
                        @Override
                        public void onFailure(String s, String s1) {
                            LogUtils.log(TAG, "umeng push disable failure");
                        }
                    });
                } else {
                    switchMessage.setChecked(true);
                    JiaoYunApplication.getPushAgent().enable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            UserSettings.setPushMessage(true);
                            LogUtils.log(TAG, "umeng push enable success");
                        }
                        @Override
                        public void onFailure(String s, String s1) {
                            LogUtils.log(TAG, "umeng push enable failure");
                        }
                    });
                }
                break;
        }
    }
}
