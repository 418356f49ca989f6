/*
 * Describes one charge bill: its number, status, payment type and flow, the amount, and the
 * balance before and after. The bills come in a paged reply through DepositList and Data.
 */
package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DepositBean implements Serializable {

    /**
     * The bill number and id are kept as strings exactly as received; nothing here parses them.
     */
    private String chargeBillNum;
    /**
     * beforeChargeAmount, amount and afterChargeAmount are floats. Sums such as before plus amount
     * may differ from after in the last digits, so an exact == comparison can fail.
     */
    private float beforeChargeAmount;
    private String id;
    /**
     * The status and paymentType are plain strings with no fixed set of values enforced here.
     */
    private String chargeBillStatus;
    private float amount;
    /**
     * createTime stays an unparsed string, so any date ordering or formatting is left to the
     * caller.
     */
    private String createTime;
    private String paymentType;
    private String paymentFlow;
    private float afterChargeAmount;

    public void setChargeBillNum(String chargeBillNum) {
        this.chargeBillNum = chargeBillNum;
    }

    public void setBeforeChargeAmount(float beforeChargeAmount) {
        this.beforeChargeAmount = beforeChargeAmount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setChargeBillStatus(String chargeBillStatus) {
        this.chargeBillStatus = chargeBillStatus;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentFlow(String paymentFlow) {
        this.paymentFlow = paymentFlow;
    }

    public void setAfterChargeAmount(float afterChargeAmount) {
        this.afterChargeAmount = afterChargeAmount;
    }

    public String getChargeBillNum() {
        return chargeBillNum;
    }

    public float getBeforeChargeAmount() {
        return beforeChargeAmount;
    }

    public String getId() {
        return id;
    }

    public String getChargeBillStatus() {
        return chargeBillStatus;
    }

    public float getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPaymentFlow() {
        return paymentFlow;
    }

    public float getAfterChargeAmount() {
        return afterChargeAmount;
    }

    /**
     * Reply envelope for a bill list query. getData returns null until the data field is set.
     */
    public class DepositList extends BaseResponse {
        private Data data;

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }
    }

    /**
     * One page of bills, with the same shape as the coupon and message pages: pageCounts, rows and
     * total.
     */
    public class Data {
        private int pageCounts;
        /**
         * Null until it is set, and may hold fewer entries than total when more pages exist.
         */
        private List<DepositBean> rows;
        private int total;

        public int getPageCounts() {
            return pageCounts;
        }

        public List<DepositBean> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }

        public void setPageCounts(int pageCounts) {
            this.pageCounts = pageCounts;
        }

        public void setRows(List<DepositBean> rows) {
            this.rows = rows;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
