package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 站点信息
 */
public class SiteBean implements Serializable {

    private String id;
    private String stationName;
    private String address;
    private String stationPicture;
    private double latitude;
    private double longitude;
    private int stakeTotalCounts;
    private int stakeFreeCounts;
    private String distance;

    public String getId() {
        return id;
    }

    public String getStationName() {
        return stationName;
    }

    public String getAddress() {
        return address;
    }

    public String getStationPicture() {
        return stationPicture;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getStakeTotalCounts() {
        return stakeTotalCounts;
    }

    public int getStakeFreeCounts() {
        return stakeFreeCounts;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Response whose data holds the stations near a point; longitude and latitude echo the query.
     */
    public class SiteListBean extends BaseResponse {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public class Data {
        private List<SiteBean> list;
        private String longitude;
        private String latitude;

        public List<SiteBean> getList() {
            return list;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }
    }

    /**
     * Response whose data is one station.
     */
    public class SiteInfoBean extends BaseResponse {
        private SiteBean data;

        public SiteBean getData() {
            return data;
        }
    }
}
