/*
 * Holder for a WAP pay order. MCApi.payNew reads only its url, which it opens with ACTION_VIEW.
 */
package com.weldatra.paysdk.entity;

public class WapPayOrderInfo {
    private String tag;
    private String orderNo;
    private String url;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
