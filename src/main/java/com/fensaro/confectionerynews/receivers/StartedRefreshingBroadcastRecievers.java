package com.fensaro.confectionerynews.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Receiver for the refresh-started broadcast. It holds its listener weakly, so registering it does
 * not keep that listener in memory.
 */
public class StartedRefreshingBroadcastRecievers extends BroadcastReceiver
{
	/** The WeakReference of provided StartedRefreshBroadcastListener */
	private WeakReference<StartedRefreshBroadcastListener>	mWeakListener;

	/**
	 * Instantiate the broadcastReceiver and set its listener. The BroadcastReceiver keep a WeakReference on its
	 * listener
	 * 
	 * @param listener
	 */
	public StartedRefreshingBroadcastRecievers(StartedRefreshBroadcastListener listener)
	{
		super();
		mWeakListener = new WeakReference<StartedRefreshBroadcastListener>(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The listener may already have been collected. In that case the broadcast is ignored
		// instead of throwing.
		StartedRefreshBroadcastListener listener = mWeakListener.get();
		if(listener != null)
		{
			listener.onStartedRefreshBroadcast();
		}
	}

	public interface StartedRefreshBroadcastListener
	{
		/**
		 * This method is called by the BroadcastReceiver it is attached to, when it receives an Intent.
		 */
		public void onStartedRefreshBroadcast();
	}
}
