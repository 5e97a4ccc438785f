/*
 * Sends the share-image POST through xUtils HttpUtils and reports to the Handler given at
 * construction. A reply parsed by Gson into a ShareImageBean sends what 134 with that bean. An
 * unparsable reply or an HTTP failure sends what 135 with a network-error text. A missing url or
 * params sends what 84 before any request is made. All outcomes pass through noticeResult, which
 * drops them when there is no handler.
 */
package com.weldatra.share;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.bean.ShareImageBean;
import com.weldatra.paysdk.http.RequestUtil;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareImageRequest {
    private static final String TAG = "ShareImageRequest";
    HttpUtils http = new HttpUtils();
    Handler mHandler;

    public ShareImageRequest(Handler handler) {
        if (handler != null) {
            mHandler = handler;
        }
    }

    public void post(String url, RequestParams requestParams) {
        // TextUtils here is the SDK's own utils class imported above, not android.text.TextUtils.
        if (TextUtils.isEmpty(url) || requestParams == null) {
            MCLog.e(TAG, "fun#post url is null add params is null");
            noticeResult(84, "参数异常");
            return;
        }
        MCLog.w(TAG, "fun#post url = " + url);
        http.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String responseStr = RequestUtil.getResponse(responseInfo);
                ShareImageBean shareImageBean = null;
                try {
                    // Building a JSONObject first rejects non-JSON text: the JSONException leaves
                    // the bean null, which is then reported as 135. Gson then maps the same JSON
                    // onto ShareImageBean.
                    JSONObject object = new JSONObject(responseStr);
                    shareImageBean = new Gson().fromJson(object.toString(),ShareImageBean.class);
                } catch (JSONException ex) {

                }
                // Code 135 covers both a parse failure and a network failure, and both carry the
                // same text, so the handler cannot tell them apart.
                if(shareImageBean!=null){
                    noticeResult(134, shareImageBean);
                }else{
                    noticeResult(135, "网络异常");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MCLog.e(TAG, "onFailure" + msg);
                noticeResult(135, "网络异常");
            }
        });
    }

    /**
     * A new Message is built on each call and dropped when no handler was supplied.
     */
    private void noticeResult(int resultState, Object result) {
        Message msg = new Message();
        msg.what = resultState;
        msg.obj = result;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

}
