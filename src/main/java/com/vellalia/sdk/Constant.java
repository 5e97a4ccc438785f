/*
 * Reads the SDK settings JSON from assets once, in Init, and keeps the Application for version
 * lookups. getChannel reads "cid" from those settings. The version getters ask the package manager
 * about the app's own package.
 */
package com.vellalia.sdk;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK settings, read from assets/qd_config.json, and the app's version.
 */
public class Constant {
	private static final String SETTINGS = "qd_config.json";
	private static Application mApp;
	/**
	 * Starts as an empty object, so a failed read leaves every lookup at its default; getChannel
	 * then gives "".
	 */
	private static JSONObject mConstant = new JSONObject();

	public static void Init(Application app) {
		mApp = app;
		try (InputStream in = app.getAssets().open(SETTINGS)) {
			// The \A delimiter makes the whole file a single token.
			mConstant = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (IOException | JSONException e) {
			Log.e("Qd", "cannot read " + SETTINGS + ": " + e);
		}
	}

	public static JSONObject GetConstant() {
		return mConstant;
	}

	public static String getChannel() {
		return mConstant.optString("cid");
	}

	public static String getVersion() {
		PackageInfo info = getPackageInfo();
		// Gives versionCode as text, or "" when the package info cannot be found.
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo() {
		try {
			// Needs Init to have run first, because mApp is null until then.
			return mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
