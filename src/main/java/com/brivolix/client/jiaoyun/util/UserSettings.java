/*
 * Maps user account and push settings to fixed preference keys stored through SharedPrefsUtils. A
 * user counts as logged in whenever the stored token is non-empty. clearUser resets the id, token
 * and password to empty strings and keeps the phone and the push flag.
 */
package com.brivolix.client.jiaoyun.util;

import android.text.TextUtils;

/**
 * Container for user's settings.
 */
public class UserSettings {
    private static final String TAG = UserSettings.class.getSimpleName();

    public static void setUserId(String userId) {
        SharedPrefsUtils.putValue("user_id",userId);
    }
    public static void setPushMessage(boolean pushMessage) {
        SharedPrefsUtils.putValue("push_message",pushMessage);
    }
    public static void setUserToken(String token) {
        SharedPrefsUtils.putValue("user_token", token);
        // Logs only a masked marker, never the token value.
        LogUtils.log(TAG,"WriteToken:***");
    }
    public static String getUserToken(){
        return (String)SharedPrefsUtils.getValue("user_token","");
    }

    public static void setUserPhone(String userPhone) {
        SharedPrefsUtils.putValue("user_phone",userPhone);
    }
    public static void setUserPassword(String userPassword) {
        // The value passes through PasswordEncoder.encode before it is stored, and getUserPassword
        // returns that stored form unchanged.
        SharedPrefsUtils.putValue("user_password",PasswordEncoder.encode(userPassword));
    }
    public static boolean isLoggedIn(){
        String userToken = (String)SharedPrefsUtils.getValue("user_token","");
        return !TextUtils.isEmpty(userToken);
    }

    public static void clearUser() {
        SharedPrefsUtils.putValue("user_id","");
        SharedPrefsUtils.putValue("user_token","");
        SharedPrefsUtils.putValue("user_password","");
    }


    public static boolean isPushMessageEnabled() {
        // Defaults to true when the flag has never been set.
        return (boolean)SharedPrefsUtils.getValue("push_message",true);
    }
    public static String getUserPhone() { return (String)SharedPrefsUtils.getValue("user_phone",""); }
    public static String getUserPassword() { return (String)SharedPrefsUtils.getValue("user_password", ""); }

}
