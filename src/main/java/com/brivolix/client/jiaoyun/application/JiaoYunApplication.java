/*
 * Sets up process-wide services once, when the app process starts. It first stores itself and its
 * application context in static fields so other code can look them up, and installs a CrashHandler
 * that writes stack traces into the log directory. It then initialises xUtils, Umeng analytics,
 * sharing and push, and configures the image picker for single-image cropping. The static getters
 * return null until onCreate has run.
 */
package com.brivolix.client.jiaoyun.application;

import android.app.Application;
import android.content.Context;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.brivolix.client.jiaoyun.AppConfig;
import com.brivolix.client.jiaoyun.extend.imageloader.PickerImageLoader;
import com.brivolix.client.jiaoyun.util.CacheUtils;
import com.brivolix.client.jiaoyun.util.LogUtils;

import org.xutils.x;

public class JiaoYunApplication extends Application {

    private static final String TAG = JiaoYunApplication.class.getSimpleName();

    /**
     * Filled in onCreate; readers that run before then see null.
     */
    private static JiaoYunApplication instance;

    private static Context context;

    /**
     * Created during onCreate and exposed so other classes can reach the same push agent without
     * calling PushAgent.getInstance again.
     */
    private static PushAgent pushAgent;

    public static Context getContext() {
        return context;
    }

    public static JiaoYunApplication getInstance() {
        return instance;
    }

    public static PushAgent getPushAgent() {
        return pushAgent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any SDK call, so getInstance and getContext already return non-null
        // values while the rest of onCreate runs.
        instance = this;
        // The application context is kept rather than an activity, so the stored reference is not
        // bound to any single screen.
        context = getApplicationContext();
        // 错误信息收集
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(CacheUtils.getLogDir(), ""));

        // xUtils must be initialised with the application before any of its x.* APIs are used.
        x.Ext.init(this);

        //log
        UMConfigure.setLogEnabled(AppConfig.enabled);
        //使用统计功能
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", null, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        //setDebugMode
        Config.DEBUG = AppConfig.enabled;
        //初始化友盟分享
        UMShareAPI.get(this);
        //微信
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        //QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        //推送
        pushAgent = PushAgent.getInstance(this);
        //注册
        pushAgent.register(new IUmengRegisterCallback() {
            // The device token is only logged on success. It is not stored anywhere.
            @Override
            public void onSuccess(String deviceToken) {
                LogUtils.log(TAG, "onSuccess:" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.log(TAG, "onFailure:" + s + "_" + s1);
            }
        });

        // 图片选择器配置
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PickerImageLoader());
        // Picker setup: a single image (multi mode off, limit 1), with the camera offered and
        // cropping on.
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setMultiMode(false);
        imagePicker.setSelectLimit(1);
        // A rectangular crop frame of 800×800 focus size; the cropped result is written out at
        // 1000×1000.
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }
}
