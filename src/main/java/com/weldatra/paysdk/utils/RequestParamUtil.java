package com.weldatra.paysdk.utils;

import java.util.Map;

import org.json.JSONObject;

public class RequestParamUtil {

    /** The request body: the parameters as a JSON object. */
    public static String getRequestParamString(Map<String, String> params) {
        return new JSONObject(params).toString();
    }
}
