/*
 * Share card data with read-only getters. It is Serializable so that MCApi.share can put it into
 * the Intent extra "shareImageBean" that opens ShareImageActivity.
 */
package com.weldatra.paysdk.bean;

import java.io.Serializable;

/**
 * The share card, as the share url answers it.
 */
public class ShareImageBean implements Serializable {
    private String avatar;
    private String bg;
    private String nickname;
    private String uid_code;
    private String tip;
    private String url;

    public String getAvatar() {
        return avatar;
    }

    public String getBg() {
        return bg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid_code() {
        return uid_code;
    }

    public String getTip() {
        return tip;
    }

    public String getUrl() {
        return url;
    }
}
