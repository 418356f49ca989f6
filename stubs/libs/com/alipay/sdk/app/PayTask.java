package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay payment app, which can't be had here. It answers unpaid ("6001", the
 * user left the payment); only a test's own call to setPaidForTest makes it answer paid ("9000").
 */
public class PayTask {

    private static volatile boolean paid = false;
    private static volatile String lastOrderInfo;

    public static void setPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Answers from a static flag; Alipay's own payV2 has the user pay in Alipay.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "cancelled");
        return result;
    }
}
