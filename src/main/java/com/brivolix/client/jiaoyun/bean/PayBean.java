/*
 * Carries what the server returns for starting a payment: a signurl string, a WXPayParams object,
 * the deposit figures, and the id and type. The Data envelope holds one such record.
 */
package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

public class PayBean {

    private String signurl;
    /**
     * Null unless the reply includes WeChat parameters, so read it only after a null check.
     */
    private WXPayParams wxPayParams;
    /**
     * depositValue and deposit are both strings. Any numeric use needs parsing by the caller,
     * which can throw on non-numeric text.
     */
    private String depositValue;
    private String id;
    private String type;
    private String deposit;

    public void setSignurl(String signurl) {
        this.signurl = signurl;
    }

    public void setWxPayParams(WXPayParams wxPayParams) {
        this.wxPayParams = wxPayParams;
    }

    public void setDepositValue(String depositValue) {
        this.depositValue = depositValue;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getSignurl() {
        return signurl;
    }

    public WXPayParams getWxPayParams() {
        return wxPayParams;
    }

    public String getDepositValue() {
        return depositValue;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDeposit() {
        return deposit;
    }

    /**
     * Reply envelope with one PayBean as data. As a non-static inner class, it needs an outer
     * instance to be built with new.
     */
    public class Data extends BaseResponse{
        private PayBean data;

        public PayBean getData() {
            return data;
        }

        public void setData(PayBean data) {
            this.data = data;
        }
    }
}
