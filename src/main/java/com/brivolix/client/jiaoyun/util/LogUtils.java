package com.brivolix.client.jiaoyun.util;

import android.util.Log;

import com.brivolix.client.jiaoyun.AppConfig;

/**
 * A helper class for debug log messages. Consider using this whenever possible to
 * simplify debug log disabling.
 * 
 */
public class LogUtils
{

    /**
     * Copied once when the class loads, so every later call depends on that single value.
     */
    private static boolean logEnabled = AppConfig.enabled;

    private static final String GSON_TAG = "APP_GSON";

    public static void log(String tag, String msg){
        if (!logEnabled){
            return;
        }
        if(msg==null){
            Log.d(tag, "null");
        }else if(tag.equals(GSON_TAG)){
            // Messages on the APP_GSON tag are split into 3000-character pieces, and every piece
            // after the first gets a prefix. A 7000-character message logs as 0-3000, 3000-6000
            // and 6000-7000.
            for (int j = 0; j <= msg.length() / 3000; j++) {
                int start = j * 3000;
                int end = (j + 1) * 3000;
                end = end > msg.length() ? msg.length() : end;
                if(j == 0) {
                    Log.d(tag, msg.substring(start, end));
                }else{
                    Log.d(tag, "---cat---" + msg.substring(start, end));
                }
            }
        }else{
            Log.d(tag, msg);
        }
    }
}
