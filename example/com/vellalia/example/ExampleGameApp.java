package com.vellalia.example;

import android.app.Application;

import com.vellalia.sdk.QdSdk;

/**
 * The example game's Application: it hands the SDK the app first.
 */
public class ExampleGameApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		QdSdk.getInstance().init(this);
	}
}
