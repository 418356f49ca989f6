package com.brivolix.client.jiaoyun.bean;

import com.brivolix.client.jiaoyun.base.BaseResponse;

/**
 * Reply of the avatar upload; data holds the stored image's URL.
 */
public class AvatarUploadBean extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
