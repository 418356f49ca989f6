/*
 * Small helpers with no shared state: paging arithmetic, number and duration formatting, a
 * user-agent string, a pair key, logout cleanup, a Bluetooth LE check, a digit test and a
 * query-string lookup. Logout clears the stored user settings first and then the login table.
 */
package com.brivolix.client.jiaoyun.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.brivolix.client.jiaoyun.database.LoginDao;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscUtils
{
    private static final String TAG = MiscUtils.class.getSimpleName();

    public static int pageCount(int total)
    {
        // Pages of 20, rounded up: 41 items gives 2.05, which becomes 3 pages, and 0 items gives 0
        // pages.
        float page = total / 20.0F;
        return Double.valueOf(Math.ceil(page)).intValue();
    }

    public static String formatNumber(double formatData, String pattern)
    {
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(formatData);
    }

    public static String formatDuration(long duration)
    {
        String str = duration + "秒";

        // A larger unit is added only when the total strictly exceeds it, so 60 seconds stays in
        // seconds, 60 minutes stays in minutes, and exactly 24 hours stays in hours.
        if (duration > 60)
        {
            long sec = duration % 60;
            long min = duration / 60;

            // Example: 3725 seconds gives 62 minutes and 5 seconds here; the hour step then turns
            // this into 1 hour, 2 minutes and 5 seconds.
            str = min + "分" + sec + "秒";

            if (duration / 60 > 60)
            {

                long min2 = (duration / 60) % 60;
                long hour = (duration / 60) / 60;
                str = hour + "小时" + min2 + "分" + sec + "秒";

                if (hour > 24)
                {
                    long hour2 = duration / 60 / 60 % 24;
                    long day = duration / 60 / 60 / 24;
                    str = day + "天" + hour2 + "小时" + min2 + "分" + sec + "秒";
                }
            }
        }
        return str;
    }

    public static String getUserAgent(Context context)
    {
        // The placeholders are filled in order with version name, version code, device model,
        // Android release and language. If any lookup fails, the template is returned unfilled.
        String UA = "jiaoyun_android_V%s rv:%s (%s;Android%s;%s)jiaoyunapp";
        try
        {
            String packageName = context.getPackageName();
            String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            String versionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
            String language = context.getResources().getConfiguration().locale.getLanguage();
            UA = String.format(UA, version, versionCode, Build.MODEL, Build.VERSION.RELEASE, language);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return UA;
    }

    public static String buildPairKey(String siteId, String appKey)
    {
        // Puts the two values between star and hash markers, separated by a comma.
        return "*" + siteId + "," + appKey + "#";
    }

    public static void logoutAndClearCaches()
    {
        UserSettings.clearUser();
        LoginDao.clearAll();
    }

    public static boolean hasBluetoothLe(Activity activity)
    {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isNumeric(String str)
    {
        // The whole string must be one or more ASCII digits, so an empty string, a sign or a
        // decimal point gives false.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(str);
        if (!matcher.matches())
        {
            return false;
        }
        return true;
    }

    public static String getQueryParam(String urlStr,String key)
    {
        String value="";
        if(!TextUtils.isEmpty(urlStr))
        {
            String[] urlStrArr=urlStr.split("[?]");
            // Only a URL with exactly one question mark is parsed; otherwise the result stays an
            // empty string.
            if(urlStrArr.length==2)
            {
                Map<String,String> map=new HashMap<String, String>();
                String paramStr=urlStrArr[1];
                String[] paramArr=paramStr.split("&");

                for(String singleParam:paramArr)
                {
                    // Each pair is split on '='. A key with no value maps to an empty string, a
                    // later duplicate overwrites an earlier one, only the text between the first
                    // and second '=' is kept, and nothing is URL-decoded.
                    String[] sigleParamArr=singleParam.split("=");
                    map.put(sigleParamArr[0],sigleParamArr.length > 1 ? sigleParamArr[1] : "");
                }

                // A key that does not appear in the query gives null, not an empty string.
                value=map.get(key);
            }
        }
        return value;
    }
}
