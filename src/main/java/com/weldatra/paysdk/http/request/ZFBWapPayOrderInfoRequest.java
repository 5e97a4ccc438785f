/*
 * Posts a payment order request and reports the result to the Handler given at construction, as a
 * Message. Success sends what 120 with a WapPayOrderInfo; every failure sends what 121 with a text
 * message. post checks its inputs and sends the request asynchronously through xUtils HttpUtils.
 * The callbacks parse the JSON reply and pass each outcome through noticeResult, which drops the
 * message when no handler was given.
 */
package com.weldatra.paysdk.http.request;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.entity.WapPayOrderInfo;
import com.weldatra.paysdk.http.RequestUtil;
import com.weldatra.paysdk.utils.MCErrorCodeUtils;
import com.weldatra.paysdk.utils.MCLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ZFBWapPayOrderInfoRequest {

	private final String TAG = "ZFBWapPayOrderInfoRequest";
	HttpUtils http = new HttpUtils();
	Handler mHandler;

	public ZFBWapPayOrderInfoRequest(Handler handler) {
		if (handler != null) {
			mHandler = handler;
		}
	}

	/**
	 * Needs a non-empty url and non-null params, otherwise it reports 121 at once and makes no
	 * network call. The send is asynchronous, so post returns before any message is delivered.
	 */
	public void post(String url, RequestParams params) {
		if (TextUtils.isEmpty(url) || params == null) {
			MCLog.e(TAG, "fun#post url is null add params is null");
			noticeResult(121, "参数异常");
			return;
		}
		MCLog.e(TAG, "fun#post url = " + url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@SuppressLint("LongLogTag")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String response = RequestUtil.getResponse(responseInfo);
				try {
					Log.i(TAG, "response: " + response);
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.optInt("status");
					// Both 200 and 1 count as success. For example,
					// {"status":1,"out_trade_no":"A1","url":"u"} gives an info tagged "zfb" with
					// order number "A1". optString returns "" for a missing key, so absent fields
					// become empty strings, not null.
					if (status == 200 || status == 1) {
						WapPayOrderInfo wapPayOrderInfo = new WapPayOrderInfo();
						wapPayOrderInfo.setTag("zfb");
						wapPayOrderInfo.setOrderNo(jsonObject.optString("out_trade_no"));
						wapPayOrderInfo.setUrl(jsonObject.optString("url"));
						noticeResult(120, wapPayOrderInfo);
					} else {
						// Uses the server's return_msg when it is present. Otherwise it looks up a
						// message by status code, and a missing status reads as 0 through optInt.
						String msg = "";
						if (!TextUtils.isEmpty(jsonObject.optString("return_msg"))) {
							msg = jsonObject.optString("return_msg");
						} else {
							msg = MCErrorCodeUtils.getErrorMsg(status);
						}
						MCLog.e(TAG, "msg:" + msg);
						noticeResult(121, msg);
					}
				} catch (JSONException e) {
					noticeResult(121, "数据解析异常");
					MCLog.e(TAG, "fun#post JSONException:" + e);
				} catch (Exception e) {
					noticeResult(121, "其它程序异常");
					MCLog.e(TAG, "fun#post JSONException: " + e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MCLog.e(TAG, "[onFailure] ExceptionCode:" + error.getExceptionCode());
				MCLog.e(TAG, "onFailure" + msg);
				noticeResult(121, "网络异常");
			}
		});
	}

	/**
	 * A new Message is built on each call and discarded when there is no handler.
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
