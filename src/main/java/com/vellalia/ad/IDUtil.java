package com.vellalia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class IDUtil {

	/**
	 * An id made at the first call on this install and kept in its preferences.
	 */
	public static String getUserId(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("ad_id", Context.MODE_PRIVATE);
		String id = sp.getString("user_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("user_id", id).apply();
		}
		return id;
	}
}
