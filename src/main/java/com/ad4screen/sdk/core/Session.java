package com.ad4screen.sdk.core;

import android.content.Context;

import com.ad4screen.sdk.Log;

/**
 * The current session's tracking mode.
 */
public final class Session
{
	public enum Mode
	{
		/** Tracking through the tracked webview's page */
		TrackingWebview
	}

	private static Session instance;

	private Mode mode;

	public static synchronized Session get(Context context)
	{
		if (instance == null)
		{
			instance = new Session();
		}
		return instance;
	}

	public synchronized void setMode(Mode mode)
	{
		Log.debug("Session|Mode " + this.mode + " -> " + mode);
		this.mode = mode;
	}
}
