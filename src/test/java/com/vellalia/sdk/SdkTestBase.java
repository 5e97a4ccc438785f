package com.vellalia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldatra.open.MCApiFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Each test starts with a new stand-in server and the SDK as a game's first start finds it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected ActivityController<Activity> game;

	@Before
	public void startServer() throws Exception {
		StandInServer.start(new StandInServer());
		newProcess();
	}

	/** Forgets the SDK's singletons and cached urls, as a new start of the game's process would. */
	protected static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] {QdSdk.class, QdSdkBase.class, MCApiFactory.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c || f.getName().equals("mcApi") || f.getName().endsWith("_url")) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	/** A game's start: init from the Application, then onCreate and onResume of its Activity. */
	protected Activity startGame() {
		QdSdk.getInstance().init((Application) RuntimeEnvironment.getApplication());
		game = Robolectric.buildActivity(Activity.class).setup();
		QdSdk.getInstance().onCreate(game.get());
		QdSdk.getInstance().onResume();
		idle();
		return game.get();
	}

	/** Runs the main looper until the condition holds (answers come from other threads). */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Taps a button of the open dialog; its listener runs on the main looper. */
	protected static void click(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Fills the open login dialog and taps 登录. */
	protected static void enterLogin(String account, String password) {
		ViewGroup fields = (ViewGroup) shadowOf(dialog()).getView();
		((EditText) fields.getChildAt(0)).setText(account);
		((EditText) fields.getChildAt(1)).setText(password);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	/** A started game whose player has logged in by the dialog. */
	protected Activity loggedIn(String account) {
		Activity activity = startGame();
		enterLogin(account, "pw");
		await(() -> token(activity) != null);
		return activity;
	}

	/** The floating ball over the game, or null when it is not shown. */
	protected static View ball(Activity activity) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, "悬浮球", View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	protected static String logs(String tag) {
		StringBuilder out = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.append(item.msg).append('\n');
		}
		return out.toString();
	}

	protected static String token(Activity activity) {
		return SPUtil.getStringSP(activity, "token");
	}
}
