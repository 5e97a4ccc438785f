/*
 * One shared builder of the platform's urls. Each getter appends its path to the base url that
 * MCApi.setParams stores.
 */
package com.weldatra.paysdk.config;

import com.weldatra.paysdk.utils.TextUtils;

/**
 * The platform's urls, built from the SDK url given to MCApi.setParams; each is "" until then.
 */
public class MCHConstant {
    private static final MCHConstant INSTANCE = new MCHConstant();
    private String sdkUrl;

    public static MCHConstant getInstance() {
        return INSTANCE;
    }

    public void setSdkUrl(String sdkUrl) {
        this.sdkUrl = sdkUrl;
    }

    private String url(String path) {
        // Plain concatenation, so sdkUrl must end in "/". A base of "x/" gives "x/user/login",
        // while "x" would give "xuser/login".
        return TextUtils.isEmpty(sdkUrl) ? "" : sdkUrl + path;
    }

    public String getLoginUrl() {
        return url("user/login");
    }

    public String getTokenLoginUrl() {
        return url("user/token_login");
    }

    public String getUploadRoleUrl() {
        return url("user/role");
    }

    public String getWapPayUrl() {
        return url("pay/wap");
    }

    public String getShareImageUrl() {
        return url("share/image");
    }
}
