/*
 * Carries a cycling order's id, owner name and two status strings, wrapped for the reply in
 * CyclingInfoBean.
 */
package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

import java.io.Serializable;

public class CyclingBean implements Serializable {
    private String orderId;

    private String id;

    /**
     * The field is spelled with a capital S. getState and setState read and write it, which is why
     * setState has no this. before it: the parameter name differs in case.
     */
    private String State;

    private String userName;

    /**
     * runState and State are both kept as free-form strings, and nothing here checks their values.
     */
    private String runState;

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRunState() {
        return runState;
    }

    public String getState() {
        return State;
    }

    public String getUserName() {
        return userName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRunState(String runState) {
        this.runState = runState;
    }

    public void setState(String state) {
        State = state;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Reply envelope whose data field carries a single CyclingBean. As a non-static inner class,
     * it needs an outer instance to be built with new.
     */
    public class CyclingInfoBean extends BaseResponse {
        private CyclingBean data;


        public CyclingBean getData() {
            return data;
        }

        public void setData(CyclingBean data) {
            this.data = data;
        }
    }
}
