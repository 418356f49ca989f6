/*
 * Holds the identifying details of one stake device tied to an order: its status, name, MAC, MAC
 * password, Bluetooth name and IMEI, all as strings. The Data envelope carries one such record in
 * a reply.
 */
package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

import java.io.Serializable;

public class MacBillBean implements Serializable {
    private String id;
    private String orderId;
    /**
     * Every field is a String that is stored and returned unchanged. Nothing here checks the
     * format of the MAC, IMEI or Bluetooth name.
     */
    private String stakeStatus;
    private String stakeName;
    private String stakeMac;
    /**
     * The password is held in plain memory and included when this Serializable object is
     * serialized.
     */
    private String stakeMacPassword;
    private String stakeBluetoothName;
    private String stakeImei;

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStakeBluetoothName() {
        return stakeBluetoothName;
    }

    public String getStakeImei() {
        return stakeImei;
    }

    public String getStakeMac() {
        return stakeMac;
    }

    public String getStakeMacPassword() {
        return stakeMacPassword;
    }

    public String getStakeName() {
        return stakeName;
    }

    public String getStakeStatus() {
        return stakeStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStakeBluetoothName(String stakeBluetoothName) {
        this.stakeBluetoothName = stakeBluetoothName;
    }

    public void setStakeImei(String stakeImei) {
        this.stakeImei = stakeImei;
    }

    public void setStakeMac(String stakeMac) {
        this.stakeMac = stakeMac;
    }

    public void setStakeMacPassword(String stakeMacPassword) {
        this.stakeMacPassword = stakeMacPassword;
    }

    public void setStakeName(String stakeName) {
        this.stakeName = stakeName;
    }

    public void setStakeStatus(String stakeStatus) {
        this.stakeStatus = stakeStatus;
    }

    /**
     * Reply envelope with a single MacBillBean as its data. As a non-static inner class, it needs
     * an enclosing instance to be built with new.
     */
    public class Data extends BaseResponse {
        private MacBillBean data;

        public MacBillBean getData() {
            return data;
        }

        public void setData(MacBillBean data) {
            this.data = data;
        }
    }
}
