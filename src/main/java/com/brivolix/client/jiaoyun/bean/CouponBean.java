/*
 * Models one coupon record and its paged reply. CouponList (a BaseResponse) holds a Data, and Data
 * carries pageCounts, total and the rows of CouponBean for one page.
 */
package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CouponBean implements Serializable {

    private String changeTime;
    /**
     * The ids and flags are boxed types, so a value missing from the reply stays null rather than
     * 0.
     */
    private Long couponId;
    private Long cyclingBillId;
    /**
     * deleteFlag and isUsed are Integer. Unboxing a null one into an int throws
     * NullPointerException, so callers must check for null first.
     */
    private Integer deleteFlag;
    private Long id;
    private Integer isUsed;
    private Long memberId;
    private String remark;

    public String getChangeTime() {
        return changeTime;
    }

    public Long getCouponId() {
        return couponId;
    }

    public Long getCyclingBillId() {
        return cyclingBillId;
    }

    public Integer getDeleteFlag() {
        return deleteFlag;
    }

    public Long getId() {
        return id;
    }

    public Integer getIsUsed() {
        return isUsed;
    }

    public Long getMemberId() {
        return memberId;
    }

    public String getRemark() {
        return remark;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public void setCyclingBillId(Long cyclingBillId) {
        this.cyclingBillId = cyclingBillId;
    }

    public void setDeleteFlag(Integer deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsUsed(Integer isUsed) {
        this.isUsed = isUsed;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The reply envelope for a coupon query. Its data field is null until setData is called or
     * filled by the parser.
     */
    public class CouponList extends BaseResponse {
        private Data data;

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }
    }

    /**
     * One page of results. rows is null until it is set, and total and pageCounts default to 0.
     */
    public class Data {
        private int pageCounts;
        /**
         * Holds only the current page's records; total may be larger than rows.size().
         */
        private List<CouponBean> rows;
        private int total;

        public int getPageCounts() {
            return pageCounts;
        }

        public List<CouponBean> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }

        public void setPageCounts(int pageCounts) {
            this.pageCounts = pageCounts;
        }

        public void setRows(List<CouponBean> rows) {
            this.rows = rows;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
