/*
 * Checks payment: pay() through the wap billing request, the order record kept in the settings
 * preferences, and getBuDanList, which asks the game server for recorded orders that are paid but
 * not delivered. Each LcaoPayCallback result is kept as text in results, StandInServer's pays()
 * decides paid or unpaid, and wapPay drives ZFBWapPayOrderInfoRequest directly to read each
 * failure message.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.http.RequestParams;
import com.vellalia.callback.LcaoPayCallback;
import com.weldatra.paysdk.config.MCHConstant;
import com.weldatra.paysdk.http.request.ZFBWapPayOrderInfoRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Test;

import standin.StandInServer;

public class PayTest extends SdkTestBase {
	/**
	 * Each callback becomes "success orderId payCode" or "failed msg", in arrival order.
	 */
	private final List<String> results = new ArrayList<>();
	private List<JSONObject> buDan;
	private boolean buDanHeard;

	private final LcaoPayCallback payCallback = new LcaoPayCallback() {
		@Override
		public void paySuccess(String orderId, String payCode) {
			results.add("success " + orderId + " " + payCode);
		}

		@Override
		public void payFaild(String msg) {
			results.add("failed " + msg);
		}
	};

	private List<JSONObject> getBuDanList() {
		// A null list is a real answer, so a separate flag, reset before each call, tells this
		// answer apart from none yet.
		buDanHeard = false;
		QdSdk.getInstance().getBuDanList(list -> {
			buDan = list;
			buDanHeard = true;
		});
		await(() -> buDanHeard);
		return buDan;
	}

	@Test
	public void unpaidOrderFailsAndStaysRecorded() {
		Activity activity = loggedIn("frank");
		QdSdk.getInstance().pay("g-1", "p6", "6元宝", 600, payCallback);
		await(() -> !results.isEmpty());
		assertEquals("failed 支付失败!", results.get(0));
		// The order stays recorded under its game order id as JSON even though the payment failed.
		assertTrue(activity.getSharedPreferences("settings", 0).getString("g-1", "").contains("\"payCode\":\"p6\""));
		// The server's /game/budan lists only ids in its paid set, and an unpaid order never
		// enters it, so the answer is null.
		assertNull(getBuDanList());
	}

	@Test
	public void paidOrderIsMadeUpUntilDelivered() throws Exception {
		// With pays() true the server records extend g-2 as paid and answers out_trade_no "WAPg-2"
		// and a page url ending "pay/page?no=WAPg-2", which the SDK is expected to open.
		StandInServer.start(new StandInServer() {
			@Override
			protected boolean pays(JSONObject order) {
				return true;
			}
		});
		Activity activity = loggedIn("grace");
		QdSdk.getInstance().pay("g-2", "p30", "30元宝", 3000, payCallback);
		await(() -> !results.isEmpty());
		assertEquals("success g-2 p30", results.get(0));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().endsWith("pay/page?no=WAPg-2"));
		assertEquals("30元宝", getBuDanList().get(0).getString("productName"));
		// /game/deliver adds the id to the delivered set, so the next lookup lists nothing.
		QdSdk.getInstance().onDeliverComplete("g-2");
		assertNull(getBuDanList());
	}

	@Test
	public void emptyLookupUrlFindsNoOrdersWithoutPosting() throws Exception {
		Activity activity = startGame();
		// With an empty lookup url and one recorded order, the list must still be null and no
		// "params=" request may be logged.
		QdSdkBase.mJSONObject.put("b_url", "");
		activity.getSharedPreferences("settings", 0).edit().putString("g-5", "{}").commit();
		assertNull(getBuDanList());
		assertFalse(logs("qd").contains("params="));
	}

	@Test
	public void baseSdkHasNoPayment() {
		// No init or login happens first; the base SDK is expected to fail synchronously, as
		// results is read without waiting.
		QdSdkBase.getInstance().pay("g-3", "p1", "1元宝", 100, payCallback);
		assertEquals("failed 没有合适的支付方式！", results.get(0));
	}

	/** What the pay request hands its handler for a url and body: "what obj". */
	private String wapPay(String url, String body) throws Exception {
		// A fresh list per call; the handler runs on the main looper, which await pumps.
		List<String> heard = new ArrayList<>();
		RequestParams params = new RequestParams();
		params.setBodyEntity(new StringEntity(body, "UTF-8"));
		new ZFBWapPayOrderInfoRequest(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.what + " " + msg.obj);
			}
		}).post(url, params);
		await(() -> !heard.isEmpty());
		return heard.get(0);
	}

	@Test
	public void wapPayRequestReportsEachFailure() throws Exception {
		loggedIn("heidi");
		String payUrl = MCHConstant.getInstance().getWapPayUrl();
		// The what code is 121 for every failure; an empty url fails before any request.
		assertEquals("121 参数异常", wapPay("", "{}"));
		// Without a known user_id the server answers 1002 with return_msg, which the request is
		// expected to hand on.
		assertEquals("121 订单信息不全", wapPay(payUrl, "{\"amount\":\"5\"}"));
		// User 10000 is heidi, the first account on this fresh server; pays() is false, so status
		// 1050 means unpaid.
		assertEquals("121 订单未支付", wapPay(payUrl, "{\"user_id\":\"10000\",\"amount\":\"5\",\"extend\":\"g-4\"}"));
		// This path answers an unknown uid with plain text, not JSON, so parsing fails.
		assertEquals("121 数据解析异常", wapPay(MCHConstant.getInstance().getShareImageUrl(), "{\"uid\":\"none\"}"));
		StandInServer.stop();
		// With the server stopped the connection itself fails.
		assertEquals("121 网络异常", wapPay(payUrl, "{}"));
	}
}
