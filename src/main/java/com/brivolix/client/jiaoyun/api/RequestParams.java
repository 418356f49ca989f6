/*
 * Builds form-parameter maps for backend requests, one new HashMap per call. Most maps carry the
 * user token read from UserSettings at call time. The login, register and password-reset maps send
 * credentials without a token. Keys are the server's field names, so changing one changes what the
 * server receives.
 */
package com.brivolix.client.jiaoyun.api;

import android.text.TextUtils;

import com.brivolix.client.jiaoyun.util.UserSettings;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    /**
     * Same value tokenParams uses; it is read at each call, not cached.
     */
    public static String getToken() {
        return UserSettings.getUserToken();
    }

    public static Map<String, String> qrCodeParams(String qrCode) {
        Map<String, String> params = new HashMap<>();

        params.put("qrCode", qrCode);
        params.put("token", UserSettings.getUserToken());

        return params;
    }

    public static Map<String, String> orderParams(String payMethod, float amount, String chargeType) {
        Map<String, String> params = new HashMap<>();

        params.put("type", payMethod);
        // String.valueOf on a float turns 10f into "10.0" and 10.5f into "10.5".
        params.put("price", String.valueOf(amount));
        params.put("deposit", chargeType);
        params.put("token", UserSettings.getUserToken());

        return params;
    }

    /**
     * Carries only the phone and password, with no token.
     */
    public static Map<String, String> loginParams(String phone, String pwd) {
        Map<String, String> params = new HashMap<>();

        params.put("username", phone);
        params.put("password", pwd);

        return params;
    }

    public static Map<String, String> unlockParams(String orderId, String bikeCode, String qrCode) {
        Map<String, String> params = new HashMap<>();

        params.put("orderId", orderId);
        params.put("bikeCode", bikeCode);
        params.put("qrCode", qrCode);
        params.put("token", UserSettings.getUserToken());

        return params;
    }


    /**
     * Sends both password entries and the pin as separate fields.
     */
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
        // The birth value is sent under the key "age".
        params.put("age", birth);
        // A null or empty avatar is sent as an empty string, so the key is always present.
        params.put("userPhoto", TextUtils.isEmpty(avatarUrl) ? "" : avatarUrl);
        params.put("token", UserSettings.getUserToken());

        return params;
    }

    public static Map<String, String> tokenParams() {
        Map<String, String> params = new HashMap<>();
        params.put("token", getToken());

        return params;
    }


    public static Map<String, String> feedbackParams(String cyclingBillId, String problem) {
        Map<String, String> params = new HashMap<>();

        // The cycling bill id is sent under the key "id".
        params.put("id", cyclingBillId);
        params.put("problem", problem);
        params.put("token", UserSettings.getUserToken());

        return params;
    }

    /**
     * Carries only the phone, both password entries and the pin, with no token.
     */
    public static Map<String, String> resetPasswordParams(String phone, String firstpassword, String secondpassword, String pin) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("firstpassword", firstpassword);
        params.put("secondpassword", secondpassword);
        params.put("pin", pin);
        return params;
    }

}
