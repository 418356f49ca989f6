/*
 * Describes one stake with an id, name, IMEI, MAC and numeric status, using plain getters and
 * setters. StakeListBean carries a single StakeBean under data of a BaseResponse, and Data holds a
 * list of StakeBean. Neither type validates its values.
 */
package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

import java.util.List;

/**
 * 桩信息
 */

public class StakeBean {

    private String id;
    private String stakeName;
    private String stakeImei;
    /**
     * Raw int status that defaults to 0 when unset; this class defines no codes for it.
     */
    private int stakeStatus;
    private String stakeMac;

    public String getId() {
        return id;
    }

    public String getStakeImei() {
        return stakeImei;
    }

    public String getStakeMac() {
        return stakeMac;
    }

    public String getStakeName() {
        return stakeName;
    }

    public int getStakeStatus() {
        return stakeStatus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStakeImei(String stakeImei) {
        this.stakeImei = stakeImei;
    }

    public void setStakeMac(String stakeMac) {
        this.stakeMac = stakeMac;
    }

    public void setStakeName(String stakeName) {
        this.stakeName = stakeName;
    }

    public void setStakeStatus(int stakeStatus) {
        this.stakeStatus = stakeStatus;
    }

    /**
     * Carries exactly one StakeBean under data; a list of stakes is held by Data instead.
     */
    public class StakeListBean extends BaseResponse{

        private StakeBean data;

        public StakeBean getData() {
            return data;
        }

        public void setData(StakeBean data) {
            this.data = data;
        }
    }

    public class Data {

        private List<StakeBean> list;

        public List<StakeBean> getList() {
            return list;
        }

        public void setList(List<StakeBean> list) {
            this.list = list;
        }
    }
}
