/*
 * Holds one ride record as plain fields with getters and setters, plus two nested types for list
 * responses. RouteBean carries the bill amount and status, start and end times, region, station
 * and coordinate values, and bike and member identifiers. Data groups one page of RouteBean rows
 * with a page count and a total, and RouteList places a Data under the data property of a
 * BaseResponse subclass. No type here validates or converts anything, so callers get each value
 * exactly as it was set.
 */
package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor sets any field, so a fresh instance holds null strings and zero numbers until the
 * setters run.
 */
public class RouteBean implements Serializable{

    /**
     * The amount is kept as a float exactly as set; this class does no rounding or currency
     * handling.
     */
    private float cyclingBillAmount;
    /**
     * The status is a raw int with no codes defined in this class; it is 0 when never set.
     */
    private int cyclingBillStatus;
    /**
     * Times are kept as strings, not parsed dates, so any ordering or formatting is left to
     * whoever reads them.
     */
    private String beginTime;
    private String beginRegionId;
    private String endRegionId;
    /**
     * The duration is a bare int with no unit attached here; the getter and setter use the same
     * spelling.
     */
    private int duationTime;
    private String beginStationId;
    private String bikeId;
    private String id;
    private String bikeName;
    /**
     * Coordinates are strings and must be parsed before any map use; a null or malformed value is
     * not caught here.
     */
    private String beginLongitude;
    private String endStationId;
    private String memberId;
    private String endLongitude;
    private String endLatitude;
    private String endTime;
    private String beginLatitude;
    private String createTime;


    /**
     * Station names and the bike code are kept beside the matching ids, and nothing here checks
     * that a name fits its id.
     */
    private String endStationName;
    private String beginStationName;
    private String bikeCode;

    public String getBeginLatitude() {
        return beginLatitude;
    }

    public String getBeginLongitude() {
        return beginLongitude;
    }

    public String getBeginRegionId() {
        return beginRegionId;
    }

    public String getBeginStationId() {
        return beginStationId;
    }

    public String getBeginStationName() {
        return beginStationName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getBikeCode() {
        return bikeCode;
    }

    public String getBikeId() {
        return bikeId;
    }

    public String getBikeName() {
        return bikeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public float getCyclingBillAmount() {
        return cyclingBillAmount;
    }

    public int getCyclingBillStatus() {
        return cyclingBillStatus;
    }

    public int getDuationTime() {
        return duationTime;
    }

    public String getEndLatitude() {
        return endLatitude;
    }

    public String getEndLongitude() {
        return endLongitude;
    }

    public String getEndRegionId() {
        return endRegionId;
    }

    public String getEndStationId() {
        return endStationId;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setBeginLatitude(String beginLatitude) {
        this.beginLatitude = beginLatitude;
    }

    public void setBeginLongitude(String beginLongitude) {
        this.beginLongitude = beginLongitude;
    }

    public void setBeginRegionId(String beginRegionId) {
        this.beginRegionId = beginRegionId;
    }

    public void setBeginStationId(String beginStationId) {
        this.beginStationId = beginStationId;
    }

    public void setBeginStationName(String beginStationName) {
        this.beginStationName = beginStationName;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setBikeCode(String bikeCode) {
        this.bikeCode = bikeCode;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCyclingBillAmount(float cyclingBillAmount) {
        this.cyclingBillAmount = cyclingBillAmount;
    }

    public void setCyclingBillStatus(int cyclingBillStatus) {
        this.cyclingBillStatus = cyclingBillStatus;
    }

    public void setDuationTime(int duationTime) {
        this.duationTime = duationTime;
    }

    public void setEndLatitude(String endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndLongitude(String endLongitude) {
        this.endLongitude = endLongitude;
    }

    public void setEndRegionId(String endRegionId) {
        this.endRegionId = endRegionId;
    }

    public void setEndStationId(String endStationId) {
        this.endStationId = endStationId;
    }

    public void setEndStationName(String endStationName) {
        this.endStationName = endStationName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * One page of ride records: rows holds the records, and total and pageCounts hold the counts
     * sent with them. As a non-static inner class, each instance is tied to an enclosing
     * RouteBean.
     */
    public class Data {
        private int pageCounts;
        private int total;
        private List<RouteBean> rows;

        public int getPageCounts() {
            return pageCounts;
        }

        /**
         * Returns the stored list itself, so changes made through it affect this Data; it is null
         * until setRows is called.
         */
        public List<RouteBean> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }

        public void setPageCounts(int pageCounts) {
            this.pageCounts = pageCounts;
        }

        public void setRows(List<RouteBean> rows) {
            this.rows = rows;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * Response wrapper holding the BaseResponse fields plus one Data page under data.
     */
    public class RouteList extends BaseResponse {
        private RouteBean.Data data;


        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }
    }
}
