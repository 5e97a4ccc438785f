/*
 * Connects the game-facing calls of QdSdkBase to the platform API returned by
 * MCApiFactory.getMCApi(). The host calls init with the Application and then onCreate with the
 * Activity. onCreate configures the platform from the shared mJSONObject, registers logoutCallback
 * and posts message 0 so that mHandler starts login. Login results reach loginCallback, which
 * saves the token through SPUtil and uploads a role; a failure shows a dialog that either retries
 * or finishes the Activity. pay keeps the order in fields and records it with markOrder before
 * payment starts, and payCallback later reports the outcome to the caller from those fields.
 */
package com.vellalia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.vellalia.ad.IDUtil;
import com.vellalia.ad.MobAd;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.weldatra.open.AnnounceTimeCallBack;
import com.weldatra.open.GPExitResult;
import com.weldatra.open.GPUserResult;
import com.weldatra.open.IGPExitObsv;
import com.weldatra.open.IGPUserObsv;
import com.weldatra.open.LogoutCallback;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.OrderInfo;
import com.weldatra.open.PayCallback;
import com.weldatra.open.RoleInfo;
import com.weldatra.open.UploadRoleCallBack;

import cz.msebera.android.httpclient.Header;

public class QdSdk extends QdSdkBase {
	private static QdSdk instance = null;
	Application mApp;
	private boolean mIsLogin;
	LcaoPayCallback mLcaoPayCallback;
	private boolean mIsInit;
	private LcaoExitCallback mLcaoExitCallback;
	
	private String TAG = "qd";
	/**
	 * The fields from here down to mPayCode hold only the latest pay call; payCallback reads
	 * mOrderId and mPayCode when the result arrives.
	 */
	private String mProductName;
	private int mPrice;
	
	private String mOrderId;
	private String mPayCode;
	private String sdk_loginkey;
	private String sdk_paykey;
	
	/**
	 * Creates the object on the first call, and later calls return the same stored object; it is a
	 * different object from QdSdkBase.instance.
	 */
	public static QdSdk getInstance() {
		if (instance == null) {
			synchronized (QdSdk.class) {
				instance = new QdSdk();
			}
		}
		return instance;
	}

	/**
	 * The base call loads mJSONObject, and initSDK reads it in onCreate, so init must come first.
	 */
	@Override
	public void init(Application app) {
		super.init(app);
		mApp = app;
	}

	/**
	 * super.onCreate must run first because it sets mActivity and opens the order store that
	 * initSDK and markOrder use.
	 */
	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		initSDK();
	}

	/**
	 * optString returns an empty string for a missing key, so absent settings reach setParams as
	 * empty values instead of throwing.
	 */
	private void initSDK() {
		String JF_gameid = mJSONObject.optString("JF_gameid");
		String appName = mJSONObject.optString("appName");
		String JF_appid = mJSONObject.optString("JF_appid");
		String JF_access_key = mJSONObject.optString("JF_access_key");
		String JF_sdk_url = mJSONObject.optString("JF_sdk_url");
		Log.e(TAG, "initSDK setParams JF_gameid.........." + JF_gameid);
		Log.e(TAG, "initSDK setParams appName.........." + appName);
		Log.e(TAG, "initSDK setParams JF_appid.........." + JF_appid);
		Log.e(TAG, "initSDK setParams JF_access_key..........");
		Log.e(TAG, "initSDK setParams JF_sdk_url.........." + JF_sdk_url);
		MCApiFactory.getMCApi().setParams("0", "自然注册", JF_gameid, appName, JF_appid, JF_access_key, JF_sdk_url);
		MCApiFactory.getMCApi().init(mActivity, true);
		MCApiFactory.getMCApi().initLogoutCallback(logoutCallback);
		// Login is posted rather than called directly, so it starts after onCreate returns.
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Does nothing when the platform already has a login. A token saved by an earlier success is
	 * tried first; a null or empty token falls back to the interactive login, and both paths
	 * report to loginCallback.
	 */
	private void login() {
		boolean isLogin = MCApiFactory.getMCApi().isLogin();
		if (!isLogin) {
			String token = SPUtil.getStringSP(mActivity, "token");
			if (!TextUtils.isEmpty(token)) {
				MCApiFactory.getMCApi().getTokenLogin(mActivity, token, loginCallback);
			} else {
				MCApiFactory.getMCApi().startlogin(mActivity, loginCallback);
			}
		}
	}

	/**
	 * Message 0 starts login and message 2 shows the login-required dialog; any other value is
	 * ignored.
	 */
	@SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				login();
				break;
			case 1:
				break;
			case 2://login_faild
				Log.e(TAG, "tipDialog..........");
				tipDialog("需要登录账号才能正常游戏!\n选择\"取消\"则退出游戏,是否继续?");
				break;

			default:
				break;
			}
			
		};
	};

	/**
	 * The dialog cannot be dismissed without a choice. Confirm calls login() again, which can lead
	 * back here if login fails again, and cancel finishes the Activity.
	 */
	private void tipDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				login();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.finish();
			}
		}).show();
	}	
	
	/**
	 * Posts an empty sessionid to login_url with a 10-second timeout; replies and exceptions are
	 * only logged.
	 */
	private void loginSign() {
		try{
			AsyncHttpClient client=new AsyncHttpClient();
			TextHttpResponseHandler rh = new TextHttpResponseHandler(){

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String str, Throwable t) {
					Log.e(TAG, "loginSign onFailure=" + t.getMessage());
					System.out.println("send failed");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String str) {
					Log.e(TAG, "loginSign onSuccess=" + str);
				}
		
            };
            
            client.setTimeout(10000);    
            RequestParams params = new RequestParams();
            params.put("sessionid", "");
            		
            Log.e(TAG, "loginSign.........." + mJSONObject.optString("login_url") + "?" + params);
            client.post(mJSONObject.optString("login_url"), params, rh);
		}   
        
        catch(Exception e){
	Log.e(TAG, "loginSign Exception:"+e.toString());	
        	e.printStackTrace();
        }               
	}
	
	@Override
	public void pay(String orderId, String payCode, String productName,
			int price, LcaoPayCallback payCallback) {
		Log.e(TAG, "orderId= "+orderId+",payCode= "+payCode+",productName= "+productName+",price= "+price);
		this.mLcaoPayCallback = payCallback;
		this.mOrderId = orderId;
		this.mPayCode = payCode;
		this.mProductName = productName;
		this.mPrice = price;		
		toPay();
	}

	/**
	 * markOrder saves the order before payment starts, so the order stays listed for getBuDanList
	 * even if no result comes back. The game order id travels as extend info, and the price goes
	 * to setAmount unchanged.
	 */
	private void toPay() 
	{
		markOrder( mOrderId,  mPayCode,  mProductName);
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setProductName(mProductName);
		orderInfo.setProductDesc(mProductName);
		orderInfo.setAmount(mPrice);
		orderInfo.setGameVersion("1.2.3");
		orderInfo.setExtendInfo(mOrderId);
		MCApiFactory.getMCApi().payNew(mActivity, orderInfo, payCallback);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		MCApiFactory.getMCApi().onResume(mActivity);
		super.onResume();
	}

	@Override
	public void onPause() {
		MCApiFactory.getMCApi().stopFloating(mActivity);
		super.onPause();
	}

	@Override
	public void onStop() {
		MCApiFactory.getMCApi().onStop(mActivity);
		super.onStop();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 广告接口
	 * @param mobad
	 */
	@Override
	public void setMobad(final MobAd mobad) {
		// On the UI thread, passes GM_AD_URL, cid and this app's versionName to mobad.init; if the
		// package lookup fails, the ad is not initialised.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PackageManager pm;
				try {
					pm = mActivity.getPackageManager();
		            PackageInfo info = pm.getPackageInfo(mActivity.getPackageName(), 0);
		            String versionName = info.versionName;
		            mobad.init(mActivity,mJSONObject.optString("GM_AD_URL"),mJSONObject.optString("cid"),versionName);
					System.out.println("----coming to setMobad----");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * 登陆回调
	 */
	private IGPUserObsv loginCallback = new IGPUserObsv() {
		@Override
		public void onFinish(GPUserResult result) {
			// Only codes 1 (success) and -1 (failure) are handled. On success the token is saved
			// for the next token login, the time-notice listener is registered, and a role is
			// uploaded with fixed values and the id from IDUtil.getUserId.
			switch (result.getmErrCode()) {
			case 1:// 登录成功
				result.getAccountNo();
				String token = result.getToken();
				SPUtil.setStringSP(mActivity, "token", token);
				result.getAccount();
				result.getAgeStatus();
				result.getBirthday();
				MCApiFactory.getMCApi().initAnnounceTimeCallBack(announceTimeCallBack);
				RoleInfo roleInfo = new RoleInfo();
				roleInfo.setServerName("leyo");
				roleInfo.setServerId("66");
				roleInfo.setRoleName("leyo_user");
				roleInfo.setRoleId(IDUtil.getUserId(mActivity));
				roleInfo.setRoleLevel("10");
				MCApiFactory.getMCApi().uploadRole(roleInfo, uploadRoleCallBack);		
				break;
			case -1:
				Log.w(TAG, "登录失败");
				// Shows the retry dialog through mHandler.
				mHandler.sendEmptyMessage(2);
				break;
			}

		}
	};
	
	/**
	 * 时间回调
	 */
	private AnnounceTimeCallBack announceTimeCallBack = new AnnounceTimeCallBack() {
		// Only logs. Empty results are dropped, and results 1, 2 and 3 each get their own message.
		@Override
		public void callback(String result) {
			Log.e(TAG, "result: " + result);
			if (TextUtils.isEmpty(result)) {
				return;
			}
			if ("1".equals(result)) {
				Log.e(TAG, "第一次到时通知");
			}
			if ("2".equals(result)) {
				Log.e(TAG, "第二次到时通知");
			}
			if ("3".equals(result)) {
				Log.e(TAG, "时间到，停止计时。");
			}
		}
	};
	
	/**
	 * 退出回调
	 */
	
	private LogoutCallback logoutCallback = new LogoutCallback() {
		
		// On "1" the saved token is cleared so that login() cannot reuse it, and the interactive
		// login then opens directly; any other non-empty result is only logged.
		@Override
		public void logoutResult(String result) {
			if (TextUtils.isEmpty(result)) {
				return;
			}
			if ("1".equals(result)) {
				SPUtil.setStringSP(mActivity, "token", "");
				Log.e(TAG, "注销成功");
				MCApiFactory.getMCApi().stopFloating(mActivity);
				MCApiFactory.getMCApi().startlogin(mActivity, loginCallback);
				
			} else {
				Log.e(TAG, "注销失败");
			}
		}
	};
	
	private UploadRoleCallBack uploadRoleCallBack = new UploadRoleCallBack() {
		@Override
		public void onUploadComplete(String result) {
			Log.e(TAG, "上传角色回调: " + result);
			if ("1".equals(result)) {
				
			}
		}
	};
	
	private PayCallback payCallback = new PayCallback() {
		// "0" reports success with the order id and pay code saved by pay, and any other non-empty
		// value reports failure; an empty result calls neither.
		@Override
		public void callback(String result) {
			if (TextUtils.isEmpty(result)) {
				return;
			}
			Log.e(TAG, "PayCallback errorcode.............."+result);
			if ("0".equals(result)) {
					mLcaoPayCallback.paySuccess(mOrderId, mPayCode);					
			} else {
				mLcaoPayCallback.payFaild("支付失败!");
			}
		}
	};
	
	/**
	 * Replaces the base confirmation dialog with the platform's exit dialog; the callback is kept
	 * for mExitObsv.
	 */
	@Override
	public void onExit(LcaoExitCallback callback) {
		mLcaoExitCallback = callback;
		MCApiFactory.getMCApi().exitDialog(mActivity, mExitObsv);
	}
  
	private IGPExitObsv mExitObsv = new IGPExitObsv() {
		@Override
		public void onExitFinish(GPExitResult result) {
			// -2 notifies the game, stops the floating view, finishes the Activity and ends the
			// process; -1 only logs, and other codes do nothing.
			switch (result.mResultCode) {
			case -1:
				Log.e(TAG, "退出回调:调用退出弹框失败");
				break;
			case -2:
				Log.e(TAG, "退出回调:退出方法回调");
				mLcaoExitCallback.Exit();
				MCApiFactory.getMCApi().stopFloating(mActivity);
				mActivity.finish();
				System.exit(0);
				break;
			}
		}
	};	
}
