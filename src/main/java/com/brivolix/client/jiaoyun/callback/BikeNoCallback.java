/*
 * Receives either a bike number or an error message string.
 */
package com.brivolix.client.jiaoyun.callback;

/**
 * 车辆编号信息返回
 */

public interface BikeNoCallback {

    void onBikeNo(String bikeNo);

    void onError(String errorMsg);
}
