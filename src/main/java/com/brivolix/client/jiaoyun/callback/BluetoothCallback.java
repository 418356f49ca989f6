package com.brivolix.client.jiaoyun.callback;

/**
 * The Bluetooth service reports link events through this after setCallback.
 */
public interface BluetoothCallback {

    /**
     * 设备连接断开
     */
    void onDisconnected();

    /**
     * 设备连接
     */
    void onConnected(String lockMac);

    /**
     * 设备连接丢失
     */
    void onConnectLost();

    /**
     * 接受到返回
     *
     * @param receivedMsg 收到的内容
     */
    void onReceive(String receivedMsg);
}
