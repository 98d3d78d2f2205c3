package com.ad4screen.sdk.core;

import android.content.Context;
import android.os.SystemClock;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.config.SdkConfig;

/**
 * Follows the activities in the foreground. The first one that starts after none has been in the foreground for
 * {@link #SESSION_TIMEOUT}, or the first one of the process, starts a new session.
 */
public final class SessionManager
{
	public interface NewSessionListener
	{
		void onNewSession();
	}

	public static final class NewSessionEvent implements EventBus.EventListener<NewSessionListener>
	{
		@Override
		public void onEvent(NewSessionListener listener)
		{
			listener.onNewSession();
		}
	}

	/** Thirty minutes, in milliseconds */
	public static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

	private static SessionManager instance;

	private final Context context;

	/** Activities started and not stopped */
	private int started;

	/** When the last activity stopped, by the elapsed realtime clock; 0 before any */
	private long lastStop;

	private SessionManager(Context context)
	{
		this.context = context;
	}

	public static synchronized SessionManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new SessionManager(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized boolean isInForeground()
	{
		return started > 0;
	}

	public void activityStarted()
	{
		boolean newSession;
		synchronized (this)
		{
			newSession = started == 0 && (lastStop == 0 || SystemClock.elapsedRealtime() - lastStop > SESSION_TIMEOUT);
			started++;
		}
		if (newSession)
		{
			Log.debug("Session|New session");
			SdkConfig.getInstance(context).countOpen();
			EventBus.getInstance().post(new NewSessionEvent());
		}
	}

	public synchronized void activityStopped()
	{
		if (started > 0)
		{
			started--;
		}
		lastStop = SystemClock.elapsedRealtime();
	}
}
