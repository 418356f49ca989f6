/*
 * Holds one account's deposit and balance figures as parsed from a server reply. The nested Data
 * class is the BaseResponse envelope whose data field carries it.
 */
package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

public class BalanceBean {

    private String id;
    /**
     * The money fields are binary floats, so a value such as 0.1 is stored only approximately;
     * price and freeTime are kept as raw strings.
     */
    private float depositStandard;
    private float deposit;
    private float accountBalance;
    private String freeTime;
    private String price;

    public void setId(String id) {
        this.id = id;
    }

    public void setDepositStandard(float depositStandard) {
        this.depositStandard = depositStandard;
    }

    public void setDeposit(float deposit) {
        this.deposit = deposit;
    }

    public void setAccountBalance(float accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setFreeTime(String freeTime) {
        this.freeTime = freeTime;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public float getDepositStandard() {
        return depositStandard;
    }

    public float getDeposit() {
        return deposit;
    }

    public float getAccountBalance() {
        return accountBalance;
    }

    public String getFreeTime() {
        return freeTime;
    }

    public String getPrice() {
        return price;
    }

    /**
     * A non-static inner class, so building it with new requires an enclosing BalanceBean
     * instance.
     */
    public class Data extends BaseResponse {
        private BalanceBean data;

        public BalanceBean getData() {
            return data;
        }

        public void setData(BalanceBean data) {
            this.data = data;
        }
    }
}
