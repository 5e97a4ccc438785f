/*
 * Checks the SDK's account flows under Robolectric against StandInServer: dialog login, token
 * login on a later start, refused logins, role upload, play-time notices, floating-ball logout and
 * both exit dialogs. SdkTestBase gives each test a fresh server and fresh SDK singletons, then
 * pumps the main looper until answers from background threads arrive.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.weldatra.open.MCApiFactory;
import com.weldatra.open.RoleInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

	@Test
	public void firstLoginByDialogThenByTokenOnNextStart() throws Exception {
		Activity first = loggedIn("alice");
		assertTrue(MCApiFactory.getMCApi().isLogin());
		String token = token(first);
		// newProcess clears only static singletons, so the token saved in SharedPreferences and
		// the running server survive, and this start is expected to log in by token without a
		// dialog.
		newProcess();
		Activity second = startGame();
		await(() -> MCApiFactory.getMCApi().isLogin());
		assertEquals(token, token(second));
		assertEquals("alice", com.weldatra.paysdk.bean.PersonalCenterModel.getInstance().getAccount());
	}

	@Test
	public void refusedLoginShowsTipDialogThatRetriesOrQuits() throws Exception {
		loggedIn("bob");
		newProcess();
		// Blanking the saved token forces the dialog; bob already has password "pw" from loggedIn,
		// so "wrong" gets status 1003 from the server.
		SPUtil.setStringSP(game.get(), "token", "");
		Activity activity = startGame();
		enterLogin("bob", "wrong");
		await(() -> "提示".equals(shadowOf(dialog()).getTitle()));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("登录", shadowOf(dialog()).getTitle());
		// Empty fields must also end in the tip dialog; the server by itself refuses them with
		// status 1002.
		enterLogin("", "");
		await(() -> "提示".equals(shadowOf(dialog()).getTitle()));
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertFalse(MCApiFactory.getMCApi().isLogin());
	}

	@Test
	public void roleIsUploadedAfterLoginAndRefusedWithoutRoleId() {
		loggedIn("carol");
		// /sdk/user/role answers status 1 only for a known user_id with a non-empty role_id, so
		// the upload after login should log 1 and a bare RoleInfo should hear "0".
		await(() -> logs("qd").contains("上传角色回调: 1"));
		List<String> heard = new ArrayList<>();
		MCApiFactory.getMCApi().uploadRole(new RoleInfo(), heard::add);
		await(() -> !heard.isEmpty());
		assertEquals("0", heard.get(0));
	}

	@Test
	public void playTimeNoticesAsTimeRunsOut() {
		loggedIn("dave");
		// idleFor advances only Robolectric's clock, so play_time stays near PLAY_SECONDS, 3600 s:
		// notice 1 must come between 3200 s and 3400 s, then 2, then 3 by 3700 s.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3200));
		assertFalse(logs("qd").contains("result: 1"));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		assertTrue(logs("qd").contains("result: 1") && !logs("qd").contains("result: 2"));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		String heard = logs("qd");
		assertTrue(heard.indexOf("result: 1") < heard.indexOf("result: 2") && heard.indexOf("result: 2") < heard.indexOf("result: 3"));
	}

	@Test
	public void floatingBallFollowsLifecycleAndLogsOut() {
		Activity activity = loggedIn("erin");
		QdSdk.getInstance().onPause();
		assertNull(ball(activity));
		QdSdk.getInstance().onResume();
		ball(activity).performClick();
		// Item 1 of the ball's menu is logout: token "", no ball, login dialog again.
		shadowOf(dialog()).clickOnItem(1);
		assertFalse(MCApiFactory.getMCApi().isLogin());
		assertEquals("", token(activity));
		assertNull(ball(activity));
		assertEquals("登录", shadowOf(dialog()).getTitle());
	}

	@Test
	public void exitDialogEndsTheGame() {
		Activity activity = startGame();
		boolean[] exited = {false};
		QdSdk.getInstance().onExit(() -> exited[0] = true);
		// This SecurityManager turns System.exit into a SecurityException carrying the status, so
		// the test JVM keeps running; the empty checkPermission lets every other action through,
		// and the finally removes it for later tests.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(AlertDialog.BUTTON_POSITIVE);
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The exception stops the listener at System.exit, so these flags show the callback ran
		// and the Activity finished before that call.
		assertTrue(exited[0] && activity.isFinishing());
	}

	@Test
	public void baseSdkHasItsOwnExitDialog() {
		QdSdkBase base = QdSdkBase.getInstance();
		base.init((android.app.Application) org.robolectric.RuntimeEnvironment.getApplication());
		Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		base.onCreate(activity);
		boolean[] exited = {false};
		base.onExit(() -> exited[0] = true);
		// No SecurityManager is set here, so the test JVM would end if this positive button
		// reached System.exit.
		idle();
		assertEquals("确定退出吗", shadowOf(dialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(exited[0] && activity.isFinishing());
	}
}
