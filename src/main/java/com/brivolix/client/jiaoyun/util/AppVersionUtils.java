/*
 * Reads the installed package's version name from the package manager and returns "1.0" if the
 * lookup throws.
 */
package com.brivolix.client.jiaoyun.util;

import android.content.Context;

public class AppVersionUtils {

    public static String getVersionName(Context context){
        String appVersionName;
        try {
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        }catch (Exception e){
            appVersionName = "1.0";
        }
        return appVersionName;
    }

}
