package com.brivolix.client.jiaoyun.api;

import android.text.TextUtils;

import com.brivolix.client.jiaoyun.util.UserSettings;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    public static String getToken() {
        return UserSettings.getUserToken();
    }

    public static Map<String, String> qrCodeParams(String qrCode) {
        Map<String, String> params = new HashMap<>();

        params.put("qrCode", qrCode);
        params.put("token", UserSettings.getUserToken());

        return params;
    }

    public static Map<String, String> orderParams(String prepayId, float payNum, String payChnl) {
        Map<String, String> params = new HashMap<>();

        params.put("type", prepayId);
        params.put("price", String.valueOf(payNum));
        params.put("deposit", payChnl);
        params.put("token", UserSettings.getUserToken());

        return params;
    }

    public static Map<String, String> loginParams(String phone, String pwd) {
        Map<String, String> params = new HashMap<>();

        params.put("username", phone);
        params.put("password", pwd);

        return params;
    }

    public static Map<String, String> unlockParams(String qrCode, String no, String deviceType) {
        Map<String, String> params = new HashMap<>();

        params.put("orderId", qrCode);
        params.put("bikeCode", no);
        params.put("qrCode", deviceType);
        params.put("token", UserSettings.getUserToken());

        return params;
    }


    public static Map<String, String> registerParams(String phone, String firstPwd, String secondPwd, String pin) {
        Map<String, String> params = new HashMap<>();

        params.put("username", phone);
        params.put("firstPassword", firstPwd);
        params.put("secondPassword", secondPwd);
        params.put("pin", pin);

        return params;
    }

    public static Map<String, String> profileParams(String realName, String gender, String email, String birth, String avatarUrl) {
        Map<String, String> params = new HashMap<>();

        params.put("memberName", realName);
        params.put("sex", gender);
        params.put("email", email);
        params.put("age", birth);
        params.put("userPhoto", TextUtils.isEmpty(avatarUrl) ? "" : avatarUrl);
        params.put("token", UserSettings.getUserToken());

        return params;
    }

    public static Map<String, String> tokenParams() {
        Map<String, String> params = new HashMap<>();
        params.put("token", getToken());

        return params;
    }


    public static Map<String, String> feedbackParams(String stationNo, String desc) {
        Map<String, String> params = new HashMap<>();

        params.put("id", stationNo);
        params.put("problem", desc);
        params.put("token", UserSettings.getUserToken());

        return params;
    }

    public static Map<String, String> phoneRegisterParams(String phone, String firstpassword, String secondpassword, String prefixPhoneAndToken) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("firstpassword", firstpassword);
        params.put("secondpassword", secondpassword);
        params.put("pin", prefixPhoneAndToken);
        return params;
    }

}
