/*
 * Sends the current game id and user id as a string request body to the share-image URL from
 * MCHConstant, giving ShareImageRequest the caller's Handler.
 */
package com.weldatra.share;

import android.os.Handler;

import com.lidroid.xutils.http.RequestParams;
import com.weldatra.paysdk.bean.ChannelAndGameInfo;
import com.weldatra.paysdk.bean.PersonalCenterModel;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.RequestParamUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ShareImageProcess {
    private static final String TAG = "ShareImageProcess";

    /**
     * Builds a two-entry map of game_id and uid and has RequestParamUtil turn it into the body
     * string.
     */
    private String getParamStr() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
        paramMap.put("uid", PersonalCenterModel.getInstance().getUserId());
        MCLog.w(TAG, "fun#ptb_pay params:" + paramMap.toString());
        return RequestParamUtil.getRequestParamString(paramMap);
    }
    /**
     * If the body cannot be encoded, params becomes null and the request is skipped; a null
     * handler skips it too, and either case only logs an error.
     */
    public void post(Handler handler) {
        RequestParams params = new RequestParams();
        try {
            StringEntity entity = new StringEntity(getParamStr());
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            params = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if (handler != null && params != null) {
            ShareImageRequest request = new ShareImageRequest(handler);
            request.post(MCHConstant.getInstance().getShareImageUrl(), params);
        } else {
            MCLog.e(TAG, "fun#post handler is null or url is null");
        }
    }
}
