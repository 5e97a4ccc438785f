package com.weldatra.paysdk.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestParamUtil {

    /** The request body: the parameters that have a value, as a JSON object. */
    public static String getRequestParamString(Map<String, String> params) {
        Map<String, String> given = new HashMap<>(params);
        given.values().removeAll(Collections.singleton(null));
        return new JSONObject(given).toString();
    }
}
