package com.vellalia.callback;

import java.util.List;

import org.json.JSONObject;

public interface LcaoBuDanCallback {
	/** The records of the orders paid and not delivered, or null. */
	void onBuDan(List<JSONObject> orders);
}
