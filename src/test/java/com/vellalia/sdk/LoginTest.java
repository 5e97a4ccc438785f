package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weldatra.open.MCApiFactory;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

	@Test
	public void firstLoginByDialogThenByToken() {
		Activity activity = startGame();
		assertEquals("登录", org.robolectric.Shadows.shadowOf(dialog()).getTitle());
		enterLogin("alice", "pw1");
		await(() -> token(activity) != null);
		assertTrue(MCApiFactory.getMCApi().isLogin());
	}
}
