/*
 * Sets Robolectric's shadow external-storage state to mounted before calling the parent onCreate,
 * so the app's own startup already finds storage mounted.
 */
package com.brivolix.client.jiaoyun.application;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app on a phone whose external storage is mounted, as from boot (Robolectric uses this
 * class in place of JiaoYunApplication for tests).
 */
public class TestJiaoYunApplication extends JiaoYunApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
