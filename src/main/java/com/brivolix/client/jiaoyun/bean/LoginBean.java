package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

/**
 * 登录用户信息
 */
public class LoginBean {

    private String id;
    private String name;
    private String sex;
    private String phone;
    private String userPhoto;
    private String token;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getToken() {
        return token;
    }

    /**
     * Response whose data is the user.
     */
    public class Data extends BaseResponse {
        private LoginBean data;

        public LoginBean getData() {
            return data;
        }
    }
}
