package com.weldatra.paysdk.http;

import com.lidroid.xutils.http.ResponseInfo;

public class RequestUtil {

    /** The body of an answer, "" when it has none. */
    public static String getResponse(ResponseInfo<String> responseInfo) {
        return responseInfo.result == null ? "" : responseInfo.result;
    }
}
