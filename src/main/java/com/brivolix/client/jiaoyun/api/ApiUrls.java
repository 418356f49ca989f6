/*
 * Builds the request URLs for each backend endpoint by filling format placeholders. The user token
 * from UserSettings is read at each call, so a URL reflects the token current when it is built.
 * Paged endpoints use a fixed page size of 20. Locale.CHINA fixes how %d is formatted regardless
 * of the device locale.
 */
package com.brivolix.client.jiaoyun.api;

import com.brivolix.client.jiaoyun.util.UserSettings;

import java.util.Locale;

/**
 * Api URL类
 */
public class ApiUrls {


    // 最新骑行账单
    public static String newestBillUrl() {
        return String.format(Locale.CHINA,
                "https://www.share-ride.example/sharevehicles/api/cyclingbill/newest?token=%1$s", UserSettings.getUserToken());
    }

    // 骑行账单
    public static String cyclingBillUrl(int pageNo) {
        // For page 2, this gives pageNo=2&pageSize=20 after the token.
        return String.format(Locale.CHINA,
                "https://www.share-ride.example/sharevehicles/api/cyclingbill?token=%1$s&pageNo=%2$d&pageSize=%3$d", UserSettings.getUserToken(), pageNo, 20);
    }

    // 充值账单
    public static String chargeBillUrl(int pageNo, int flag) {
        // flag is sent unchanged as billStatus.
        return String.format(Locale.CHINA,
                "https://www.share-ride.example/sharevehicles/api/chargebill?token=%1$s&pageNo=%2$d&pageSize=%3$d&billStatus=%4$d", UserSettings.getUserToken(), pageNo, 20, flag);
    }

    // 获取验证码
    public static String pinUrl(String phone) {
        return String.format(Locale.CHINA,
                "http://www.share-ride.example/sharevehicles/api/pin?phone=%1$s", phone);
    }

    // Map 查询附近站点
    public static String nearbyStationsUrl(String longitude, String latitude, int distance) {
        // Longitude and latitude strings are inserted as given, with distance as an integer.
        return String.format(Locale.CHINA,
                "https://www.share-ride.example/sharevehicles/api/site?longitude=%1$s&latitude=%2$s&distance=%3$d&token=%4$s", longitude, latitude, distance, UserSettings.getUserToken());
    }

    // 获取会员
    public static String memberUrl() {
        return String.format(Locale.CHINA,
                "https://www.share-ride.example/sharevehicles/api/tmember?token=%1$s", UserSettings.getUserToken());
    }

    // 我的礼券
    public static String couponUrl(int pageNo) {
        // Uses the same paging as the other list URLs, so each page holds up to 20 coupons.
        return String.format(Locale.CHINA,
                "https://www.share-ride.example/sharevehicles/api/coupon?token=%1$s&pageNo=%2$d&pageSize=%3$d", UserSettings.getUserToken(), pageNo, 20);
    }

    public static String stationUrl(String stationId) {
        return String.format(Locale.CHINA,
                "https://www.share-ride.example/sharevehicles/api/station?id=%1$s&token=%2$s", stationId, UserSettings.getUserToken());
    }

    public static String refundUrl() {
        return String.format(Locale.CHINA,
                "http://www.share-ride.example/sharevehicles/api/refund", UserSettings.getUserToken());
    }

    // 新闻列表
    public static String newsUrl(int pageNo) {
        return String.format(Locale.CHINA,
                "https://www.share-ride.example/sharevehicles/api/news?token=%1$s&pageNo=%2$d&pageSize=%3$d", UserSettings.getUserToken(), pageNo, 20);
    }

    public static String integralExchangeUrl(int ticketNum) {
        // moneyNum is always 1. For ticketNum 5, the query ends moneyNum=1&ticketNum=5.
        return String.format(Locale.CHINA,
                "https://www.share-ride.example/sharevehicles/api/integralExchange?token=%1$s&moneyNum=%2$d&ticketNum=%3$d", UserSettings.getUserToken(), 1, ticketNum);
    }

}
