/*
 * Checks what init loads into QdSdk (channel, version code and name, the b_url lookup address) and
 * that setMobad hands MobAd the ad url, channel and version name.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;

import com.vellalia.ad.MobAd;

import org.junit.Test;

public class QdSdkTest extends SdkTestBase {

	@Test
	public void initLoadsSettingsAndVersion() {
		QdSdk.getInstance().init((android.app.Application) org.robolectric.RuntimeEnvironment.getApplication());
		assertEquals("1001", QdSdk.getInstance().getQd());
		assertEquals("3", QdSdk.getInstance().getVersion());
		assertEquals("1.2.3", QdSdk.getInstance().getVersionName());
		assertEquals("http://127.0.0.1:18765/game/budan", QdSdkBase.mJSONObject.optString("b_url"));
	}

	@Test
	public void setMobadHandsTheAdModuleUrlChannelAndVersion() {
		startGame();
		MobAd mobAd = new MobAd();
		QdSdk.getInstance().setMobad(mobAd);
		// The hand-over is checked only after the main looper has run its queued work.
		idle();
		assertEquals("http://127.0.0.1:18765/ad/ 1001 1.2.3", mobAd.adUrl + " " + mobAd.cid + " " + mobAd.versionName);
	}
}
