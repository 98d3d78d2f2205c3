package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's tracker returned by EasyTracker.getTracker(): each hit is logged and kept in
 * memory (getHits), and nothing is sent anywhere.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	private final List<String> mHits = new ArrayList<String>();

	public void sendView(String appScreen) {
		hit("view " + appScreen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event " + category + " / " + action + " / " + label + " / " + value);
	}

	/** The hits so far, oldest first. */
	public synchronized List<String> getHits() {
		return new ArrayList<String>(mHits);
	}

	synchronized void hit(String hit) {
		Log.i(TAG, hit);
		mHits.add(hit);
	}
}
