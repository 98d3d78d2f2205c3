package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the analytics SDK's EasyTracker: activity starts and stops, screen views and events go to one
 * in-memory Tracker, which logs each hit and sends nothing.
 */
public class EasyTracker {

	private static final EasyTracker sInstance = new EasyTracker();
	private static final Tracker sTracker = new Tracker();

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public static Tracker getTracker() {
		return sTracker;
	}

	public void activityStart(Activity activity) {
		sTracker.hit("activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		sTracker.hit("activityStop " + activity.getClass().getSimpleName());
	}
}
