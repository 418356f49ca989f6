/*
 * Reports whether an active network is currently connected, using the application context so
 * callers need no Context; a missing connectivity service counts as offline.
 */
package com.brivolix.client.jiaoyun.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivolix.client.jiaoyun.application.JiaoYunApplication;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) JiaoYunApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
