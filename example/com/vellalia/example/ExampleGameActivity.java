/*
 * Builds the game's single screen in code and connects each button to the QdSdk singleton. Buying
 * starts a pay with a fresh order id, make-up reports each pending order as delivered, and exit
 * asks the SDK to exit. Every result is written into the status line. Each lifecycle callback and
 * each activity result is passed on to QdSdk, and the share callback is registered on the MCApi
 * singleton.
 */
package com.vellalia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.ad.MobAd;
import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.sdk.QdSdk;
import com.weldatra.open.MCApiFactory;

import org.json.JSONObject;

/**
 * The example game's one screen: a status line and buttons for pay, make-up orders and exit.
 */
public class ExampleGameActivity extends Activity {
	TextView status;
	/**
	 * Counts pay taps, so two order ids made in the same millisecond still differ.
	 */
	private int orders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		status.setText("示例游戏");
		layout.addView(status);
		// The order id is "game-<millis>-<count>": the first tap ends in "-0" and the second in
		// "-1". The count rises only when the button is pressed. The amount 600 is passed on as
		// given.
		addButton(layout, "购买 60钻石", () -> QdSdk.getInstance().pay("game-" + System.currentTimeMillis() + "-" + orders++,
				"diamond60", "60钻石", 600, new LcaoPayCallback() {
					@Override
					public void paySuccess(String orderId, String payCode) {
						status.setText("支付成功: " + orderId);
					}

					@Override
					public void payFaild(String msg) {
						status.setText("支付失败: " + msg);
					}
				}));
		addButton(layout, "补单", () -> QdSdk.getInstance().getBuDanList(list -> {
			// A null list means there is nothing to make up. A non-null empty list skips the loop
			// and shows "已补发: []".
			if (list == null) {
				status.setText("没有待补的订单");
				return;
			}
			for (JSONObject order : list) {
				// Reports each order delivered by its "orderId". A record without that key gives
				// "".
				QdSdk.getInstance().onDeliverComplete(order.optString("orderId"));
			}
			status.setText("已补发: " + list);
		}));
		addButton(layout, "退出", () -> QdSdk.getInstance().onExit(() -> status.setText("再见")));
		setContentView(layout);
		QdSdk.getInstance().onCreate(this);
		QdSdk.getInstance().setMobad(new MobAd());
		// The share callback writes the shared image's path into the status line.
		MCApiFactory.getMCApi().initShareCallback((bitmap, path) -> status.setText("分享到微信: " + path));
	}

	private void addButton(LinearLayout layout, String text, Runnable action) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(v -> action.run());
		layout.addView(button);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The SDK hears start, restart and resume after the framework's own handling.
		QdSdk.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		QdSdk.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		QdSdk.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// The SDK hears pause, stop and destroy before the framework's own handling, the reverse
		// of start and resume.
		QdSdk.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		QdSdk.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		QdSdk.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results reach the SDK unchanged, after the framework's own handling.
		QdSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
