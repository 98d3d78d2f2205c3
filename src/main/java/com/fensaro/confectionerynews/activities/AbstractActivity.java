package com.fensaro.confectionerynews.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.ad4screen.sdk.A4S;
import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.receivers.StartedRefreshingBroadcastRecievers;

/**
 *  Used as a super glue to register the track for the Ad4Screen interaction
 */
public class AbstractActivity extends SherlockActivity
		implements StartedRefreshingBroadcastRecievers.StartedRefreshBroadcastListener {

	private static final String TAG = "AbstractActivity";
	private StartedRefreshingBroadcastRecievers mBroadCastReciever;
	private A4S mA4S;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, so onResume, onPause and the delegate methods below all rely on it being
		// non-null. Calling them before onCreate throws a NullPointerException.
		mA4S = A4S.get(this);
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// On register le receiver
		mBroadCastReciever = new StartedRefreshingBroadcastRecievers(this);
		// A fresh receiver is registered on every resume and unregistered in onPause. The refresh
		// toast therefore only appears while this screen is in front.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadCastReciever, new IntentFilter(Constants.FILTER_BROADCAST_AUTOREFRESH_STARTED));
		mA4S.startActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// On désenregistre notre receveur
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCastReciever);
		// This must stay paired with the registration in onResume, since unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		mA4S.stopActivity(this);
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		//We must update the intent referenced
		setIntent(newIntent);

	}
	
	
	/**
	 * A4S Methods
	 * These methods delegates A4S Calls to the A4S underlying object.
	 */
	
	public void trackEvent(long eventId, String... eventArgs)
	{
		mA4S.trackEvent(eventId, eventArgs);
	}
	
	public void setInAppDisplayLocked(boolean locked)
	{
		mA4S.setInAppDisplayLocked(locked);
	}
	
	public A4S getA4S()
	{
		return mA4S;
	}

	@Override
	public void onStartedRefreshBroadcast() {
		Toast.makeText(this, "refreshing", Toast.LENGTH_LONG).show();
		
	}
}
