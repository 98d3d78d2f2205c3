package com.fensaro.confectionerynews.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Forwards each received broadcast to its listener. The listener is held weakly, so registering
 * this receiver does not keep it alive.
 */
public class FinishedRefreshBroadCastRecievers extends BroadcastReceiver
{
	/** The WeakReference of provided BroadcastRefreshListener */
	private WeakReference<BroadcastRefreshListener>	mWeakListner;

	/**
	 * Instantiate the broadcastReceiver and set its listener. The BroadcastReceiver keep a WeakReference on its
	 * listener
	 * 
	 * @param listener
	 */
	public FinishedRefreshBroadCastRecievers(BroadcastRefreshListener listener)
	{
		super();
		mWeakListner = new WeakReference<BroadcastRefreshListener>(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The listener may already have been collected, for example after its screen closed. The
		// broadcast is then dropped.
		BroadcastRefreshListener listener = mWeakListner.get();
		if(listener != null)
		{
			listener.onRefreshBroadcast();
		}
	}

	public interface BroadcastRefreshListener
	{
		/**
		 * This method is called by the BroadcastReceiver it is attached to, when it receives an Intent.
		 */
		public void onRefreshBroadcast();
	}
}
