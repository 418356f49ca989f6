/*
 * Reads and writes single values in one preferences file named "app_sharepreferences", opened
 * through a package context for the app's own package in multi-process mode. The simple name of
 * the value's runtime class picks the typed put or get call, so only String, Integer, Boolean,
 * Float and Long are handled. Both methods open the file on every call and only print any
 * exception.
 */
package com.brivolix.client.jiaoyun.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivolix.client.jiaoyun.application.JiaoYunApplication;

public class SharedPrefsUtils {

    //将传入的对象保存进sharedPreferences
    public static boolean putValue(String key,Object object){
        boolean isSuccess=false;
        // A null key writes nothing and reports false.
        if (key==null) {
            return isSuccess;
        }
        try {
            String packageName= JiaoYunApplication.getContext().getPackageName();
            SharedPreferences.Editor editor = JiaoYunApplication.getContext().
                    createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                    .getSharedPreferences("app_sharepreferences",Context.MODE_MULTI_PROCESS)
                    .edit();
            // A null value removes the key and counts as success.
            if (object == null){
                editor.remove(key);
                editor.apply();
                isSuccess=true;
            }else{
                String type = object.getClass().getSimpleName();
                if ("String".equals(type)) {
                    editor.putString(key, (String)object);
                }else if ("Integer".equals(type)) {
                    editor.putInt(key, (Integer)object);
                }else if ("Boolean".equals(type)) {
                    editor.putBoolean(key, (Boolean)object);
                }else if ("Float".equals(type)) {
                    editor.putFloat(key, (Float)object);
                }else if ("Long".equals(type)) {
                    editor.putLong(key, (Long) object);
                }else{
                    // Any other type returns false before apply, so nothing is written.
                    return isSuccess;
                }
                // apply commits asynchronously, so true means the edit was queued, not that it has
                // reached disk.
                editor.apply();
                isSuccess=true;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return isSuccess;
    }

    //根据传入的key获取相应的存储的内容
    public static Object getValue(String key,Object object){
        try {
            String packageName= JiaoYunApplication.getContext().getPackageName();
            // The default's class decides which getter runs. A null default throws here, the
            // exception is caught, and null is returned.
            String type = object.getClass().getSimpleName();
            SharedPreferences sharedPreferences = JiaoYunApplication.getContext().
                    createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                    .getSharedPreferences("app_sharepreferences",Context.MODE_MULTI_PROCESS);
            // If the key is absent, the default comes back. If the stored value has a different
            // type, the getter throws and the default is returned unchanged, as it is for types
            // outside the five.
            if ("String".equals(type)) {
                object = sharedPreferences.getString(key, (String)object);
            }else if ("Integer".equals(type)) {
                object = sharedPreferences.getInt(key, (Integer)object);
            }else if ("Boolean".equals(type)) {
                object = sharedPreferences.getBoolean(key, (Boolean)object);
            }else if ("Float".equals(type)) {
                object = sharedPreferences.getFloat(key, (Float)object);
            }else if ("Long".equals(type)) {
                object = sharedPreferences.getLong(key, (Long) object);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }
}
