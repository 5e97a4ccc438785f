/*
 * Plays a full session under Robolectric. It starts StandInServer, brings the activity up and
 * submits the login form, then taps pay, make-up, the floating ball's first item and exit. Each
 * step waits for pending answers and prints the visible text: tap finds a view by its text, step
 * idles the main looper and prints, and print walks the view tree. StandInServer is stopped at the
 * end.
 */
package com.vellalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weldatra.share.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The start: runs the example game in Robolectric (the Android host here) against the stand-in
 * server, plays it as a player would and prints what its screen shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameApp.class)
public class ExampleGameRun {

	@Test
	public void play() throws Exception {
		StandInServer.start(new StandInServer());
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		step("started", game);
		// The latest dialog is taken as the login form. Its custom view holds the account field at
		// index 0 and the password at index 1, the order in which MCApi.startlogin adds them.
		ViewGroup fields = (ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		((EditText) fields.getChildAt(0)).setText("player1");
		((EditText) fields.getChildAt(1)).setText("secret");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		step("logged in", game);
		tap(game, "购买 60钻石");
		step("paid", game);
		tap(game, "补单");
		step("make-up orders", game);
		// The floating ball exists only after a successful login. Item 0 of its menu is 分享.
		tap(game, "悬浮球");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		step("share", game);
		Intent share = shadowOf(game).getNextStartedActivity();
		// A failed share request shows a toast and starts no Activity, so the share screen is
		// built only when an Intent was recorded.
		if (share != null) {
			step("share screen", Robolectric.buildActivity(ShareImageActivity.class, share).setup().get());
		}
		tap(game, "退出");
		step("exit asked", game);
		StandInServer.stop();
	}

	private static void tap(Activity activity, String text) {
		View root = activity.getWindow().getDecorView();
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		System.out.println("> tap " + text);
		// Clicks the first match. If no view shows the text, get(0) throws and the run stops.
		found.get(0).performClick();
	}

	/** Lets the answers arrive, then prints the screen, the open dialog and the last toast. */
	private static void step(String name, Activity activity) throws InterruptedException {
		// Fifty rounds of idling, each followed by a 20 ms sleep, give about one second for
		// answers from other threads to post to the main looper and run.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		StringBuilder screen = new StringBuilder("== " + name + " ==\n");
		print(activity.getWindow().getDecorView(), screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is printed. A dismissed login dialog stays the
		// latest dialog but is skipped.
		if (dialog != null && dialog.isShowing()) {
			screen.append("[dialog]\n");
			print(dialog.getWindow().getDecorView(), screen);
		}
		// The latest toast is kept across steps, so a toast from an earlier step can be printed
		// again.
		if (ShadowToast.getTextOfLatestToast() != null) {
			screen.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.print(screen);
	}

	private static void print(View view, StringBuilder out) {
		// An invisible or gone view hides its whole subtree, because the return comes before the
		// recursion.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is tested first because it is also a TextView. It prints as [hint: text], and
		// empty fields are printed too.
		if (view instanceof EditText) {
			out.append("  [").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append("]\n");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			// Other text views, buttons included, print only when they hold text.
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		// Children are visited depth-first in index order, so the output follows the layout from
		// top to bottom.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
