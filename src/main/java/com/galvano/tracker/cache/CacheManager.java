package com.galvano.tracker.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the log bodies that could not be sent for lack of network, payment logs apart from the
 * others, in SharedPreferences so that they outlive the process, until
 * JoypleTrackerLib.retryRequestLogs takes them to send again.
 */
public class CacheManager {
	private static final String PAYMENT = "payment_cached_requests";
	private static final String OTHER = "other_cached_requests";

	private static final CacheManager instance = new CacheManager();

	private SharedPreferences preferences;

	public static CacheManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences("JoypleTracker", Context.MODE_PRIVATE);
	}

	public void setPaymentCachedRequest(String json) {
		add(PAYMENT, json);
	}

	public void setOtherCachedRequest(String json) {
		add(OTHER, json);
	}

	/**
	 * Empties the cache and gives the bodies kept no longer than their maximum age, payment logs
	 * first; older ones are dropped.
	 */
	public synchronized List<String> takeCachedRequests(long maxPaymentAgeMillis, long maxOtherAgeMillis) {
		List<String> requests = new ArrayList<>();
		take(PAYMENT, maxPaymentAgeMillis, requests);
		take(OTHER, maxOtherAgeMillis, requests);
		return requests;
	}

	private synchronized void add(String key, String json) {
		try {
			JSONArray cached = new JSONArray(preferences.getString(key, "[]"));
			cached.put(new JSONObject().put("time", System.currentTimeMillis()).put("body", json));
			preferences.edit().putString(key, cached.toString()).commit();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void take(String key, long maxAgeMillis, List<String> into) {
		JSONArray cached;
		try {
			cached = new JSONArray(preferences.getString(key, "[]"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		long now = System.currentTimeMillis();
		for (int i = 0; i < cached.length(); i++) {
			JSONObject entry = cached.optJSONObject(i);
			if (now - entry.optLong("time") <= maxAgeMillis) {
				into.add(entry.optString("body"));
			}
		}
		preferences.edit().remove(key).commit();
	}
}
