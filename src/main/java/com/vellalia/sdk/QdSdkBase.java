/*
 * Default SDK layer whose state is kept in static fields. init loads configuration from Constant
 * into mJSONObject and onCreate sets mActivity; both must run before other calls, because the
 * methods here and in QdSdk read these fields. Lifecycle hooks only log, and pay always reports
 * failure. markOrder keeps each order as JSON in the "settings" preferences under its id.
 * getBuDanList sends all stored ids to b_url and returns the entries the server lists, and
 * onDeliverComplete reports one order to s_url and deletes it. onExit asks for confirmation before
 * killing the process.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.vellalia.ad.MobAd;
import com.vellalia.callback.LcaoBuDanCallback;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QdSdkBase {
	private static LcaoExitCallback callback;
	/**
	 * Set by each onCreate and read by subclasses; every method that posts to the UI thread needs
	 * it.
	 */
	public static Activity mActivity;
	public static QdSdkBase instance = null;

	/**
	 * Loaded once by init and also read by QdSdk.
	 */
	public static JSONObject mJSONObject;	
	/**
	 * Opened once in onCreate. markOrder, onDeliverComplete and getBuDanList all use this file
	 * through the single editor.
	 */
	private SharedPreferences orders;
	private SharedPreferences.Editor editor;


	public static QdSdkBase getInstance() {
		if (instance == null) {
			synchronized (QdSdkBase.class) {                    
				instance = new QdSdkBase();
			}
		}
		return instance;
	}

	public void init(Application app) {
		Log.i("Qd", "app init");
		Constant.Init(app);
		mJSONObject = Constant.GetConstant();
	}

	/**
	 * Only the first call opens the store, while mActivity is replaced on every call.
	 */
	public void onCreate(Activity activity) {
		Log.i("Qd", "activity onCreate");
		mActivity = activity;
		if (orders == null) {
			orders = mActivity.getSharedPreferences("settings", Context.MODE_PRIVATE);
			editor = orders.edit();
		}
	}

	public void onStart() {
		Log.i("Qd", "activity onStart");
	}

	public void onRestart() {
		Log.i("Qd", "activity onRestart");
	}

	public void onPause() {
		Log.i("Qd", "activity onPause");
	}

	public void onResume() {
		Log.i("Qd", "activity onResume");
	}

	public void onStop() {
		Log.i("Qd", "activity onStop");
	}

	public void onDestroy() {
		Log.i("Qd", "activity onDestroy");
	}

	public void onGamePause() {
		Log.i("Qd", "activity onGamePause");
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.i("Qd", "activity onActivityResult");
	}

	/**
	 * Reports failure at once, on the caller's thread.
	 */
	public void pay(String orderId, String payCode, String productName,
			int price, LcaoPayCallback payCallback) {
		Log.e("Qd", "pay: orderId:" + orderId + ",productName:" + productName + ",price:" + price);
		payCallback.payFaild("没有合适的支付方式！");
	}
	
	/**
	 * Saves the order as a JSON string under its order id. A repeated id overwrites the earlier
	 * entry, and commit writes before returning.
	 */
	protected void markOrder(String orderId, String payCode, String productName)
	{
		try {
				JSONObject jo = new JSONObject();
				jo.put("orderId", orderId);
				jo.put("payCode", payCode);
				jo.put("productName", productName);
				editor.putString( orderId,jo.toString());
				editor.commit();			
				}
			 catch (JSONException e) {
				e.printStackTrace();
			}		
	}

	/**
	 * There is no ad SDK here, so both arguments are null.
	 */
	public void setMobad(MobAd mobAd) {
		mobAd.setMobAdSdk(null, null);
	}

	/**
	 * Ids not in the store are ignored, so a repeat call for the same id sends nothing. The entry
	 * is removed right after the POST is queued, whatever the server answers. A missing
	 * configuration key throws, and the exception is caught.
	 */
	public void onDeliverComplete(final String orderId) {
		Log.e("qd", "ondeliver orderId:" + orderId);
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try 
				{
					if( s_url == null )s_url = mJSONObject.getString("s_url");
					Log.e("qd", "ondeliver orders1111=" + orders.getAll());	
					String orderStr = orders.getString(orderId, "");
					Log.e("qd", "ondeliver orderStr=" + orderStr);		
					if(!"".equals(orderStr))
					{
						AsyncHttpClient client=new AsyncHttpClient();
						TextHttpResponseHandler rh = new TextHttpResponseHandler(){

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String str, Throwable t) {
								Log.e("qd", "ondeliver onFailure=" + t.getMessage());
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String str) {
								Log.e("qd", "ondeliver onSuccess=" + str);
							}
                    
                };
                    
						client.setTimeout(10000);    
						RequestParams params = new RequestParams();
						Log.e("qd", "ondeliver appId=" + mJSONObject.getString("appId"));
						Log.e("qd", "ondeliver cid=" + mJSONObject.getString("cid"));
						Log.e("qd", "ondeliver s_url=" + s_url);
						
						// The channel id from cid is sent under the name qd.
						params.put("appId", mJSONObject.getString("appId"));
						params.put("qd",mJSONObject.getString("cid"));
						params.put("orderId", orderId);
						client.post(s_url, params, rh);
						editor.remove(orderId);
						editor.commit();
						Log.e("qd", "ondeliver orders2222=" + orders.getAll());							
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}					
			}
		});
	}

	/**
	 * Both URLs are read from configuration on first use and cached in statics for the life of the
	 * process.
	 */
	private static String s_url;
	private static String b_url;
	/**
	 * Joins every stored order id with commas in the map's iteration order; for example, keys A1
	 * and B2 give "A1,B2". The callback gets null when b_url is empty, when nothing is stored,
	 * when the request fails or when an exception is thrown.
	 */
	public void getBuDanList(final LcaoBuDanCallback callback) {
		mActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try
				{
					if( b_url == null )b_url = mJSONObject.getString("b_url");
					if( "".equals(b_url) )
					{
						callback.onBuDan(null);
						return;
					}
					Map<String, ?> allContent = orders.getAll();
					Log.e("qd","allContent=" + allContent);
					Iterator it=allContent.entrySet().iterator();
					String ids="";	        
					while (it.hasNext())
					{				    	
						Map.Entry entry=(Map.Entry)it.next();
						if(!"".equals(ids))ids = ids + ",";
						ids = ids + (String)entry.getKey();          
					}			
					Log.e("qd","ids=" + ids);
					if( "".equals(ids))
					{
						callback.onBuDan(null);
						return;
					}
					else
					{
						AsyncHttpClient client=new AsyncHttpClient();
						TextHttpResponseHandler rh = new TextHttpResponseHandler(){

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String str, Throwable t) {
								System.out.println("send failed");
								Log.e("qd","error=" + t.toString());
								callback.onBuDan(null);
							}

							// The reply is a comma-separated list of ids with optional quotes; for
							// example, "A1",B2 gives A1 and B2. Ids with no stored entry or with
							// invalid JSON are skipped. An empty reply gives null, while a reply
							// with no matches gives an empty list. Nothing is removed here.
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String str) {
								System.out.println("send success");
								Log.e("qd","resp="+ str);
								List<JSONObject> list = null;
								if(!"".equals(str))
								{
									list = new ArrayList<JSONObject>();
									String[] ids = str.split(",");
									for(int i=0;i<ids.length;i++)
									{
										Log.e("qd","ids["+i+"]=" + ids[i].replace("\"", ""));	
										str = orders.getString(ids[i].replace("\"", ""), "");
										Log.e("qd","str=" + str);	
										if(!"".equals(str))
										{
											try {
												list.add(new JSONObject(str));
											} catch (JSONException e) {
												Log.e("qd","JSONException=" + e.getMessage());	
												Log.e("Qd", "error in initing order json obj!");				
												e.printStackTrace();
											}
										}
									}
								}
								Log.e("qd","list=" + list);
								callback.onBuDan(list);
							}
                    
                };
                    
							client.setTimeout(10000);    
							RequestParams params = new RequestParams();
							params.put("appId", mJSONObject.getString("appId"));
							params.put("qd",mJSONObject.getString("cid"));
							params.put("ids", ids);
							Log.e("qd","params=" + params.toString());
							client.post(b_url, params, rh);
							return;
						}
					}
				catch(Exception e){
					Log.e("Qd", "error in getting budan....." + e.getMessage());
					e.printStackTrace();
					callback.onBuDan(null);
				}
			}});
		}

	/**
	 * The callback is kept in a static so the dialog listener can reach it. Confirm calls Exit if
	 * a callback is set, finishes the Activity and kills the process; cancel only dismisses the
	 * dialog.
	 */
	public void onExit(LcaoExitCallback callback) {
		Log.i("Qd", "activity onExit");
		QdSdkBase.callback = callback;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("提示");
				builder.setMessage("确定退出吗");
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (QdSdkBase.callback != null) {
							QdSdkBase.callback.Exit();
						}
						mActivity.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
	}

	/**
	 * The channel and version values come straight from Constant.
	 */
	public String getQd() {
		return Constant.getChannel();
	}

	public String getVersion() {
		return Constant.getVersion();
	}

	public String getVersionName() {
		return Constant.getVersionName();
	}
}
