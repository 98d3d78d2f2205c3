package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's tracker returned by EasyTracker.getTracker(): each hit is logged, and nothing
 * is sent anywhere.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	public void sendView(String appScreen) {
		hit("view " + appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event " + category + " / " + action + " / " + label + " / " + value);
	}

	void hit(String hit) {
		Log.i(TAG, hit);
	}
}
