/*
 * Base activity that, while in the foreground, listens for a local auto-refresh-started broadcast
 * and shows a toast when it arrives, and reports resume and pause to A4S. A4S is fetched in
 * onCreate, so subclasses must call super.onCreate before onResume or the delegating methods run.
 * The receiver is created and registered in each onResume and unregistered in the matching
 * onPause.
 */
package com.fensaro.confectionerynews.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ad4screen.sdk.A4S;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.receivers.StartedRefreshingBroadcastRecievers;

public class FragmentAbstractActivity extends SherlockFragmentActivity implements StartedRefreshingBroadcastRecievers.StartedRefreshBroadcastListener {

	// Static Fields
	// ***************************************************************************************************
	private static final String TAG = "AbstractActivity";

	// Instance Fields
	// ***************************************************************************************************

	private StartedRefreshingBroadcastRecievers mBroadCastReciever;
	
	private A4S mA4S;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mA4S = A4S.get(this);
	}
	
	// Override Methods
	// ***************************************************************************************************

	@Override
	protected void onResume() {
		super.onResume();
		mBroadCastReciever = new StartedRefreshingBroadcastRecievers(this);
		// A new receiver is made on each resume; only broadcasts with this exact action reach
		// onStartedRefreshBroadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadCastReciever, new IntentFilter("com.fensaro.newsautorefreshedstarted"));
		mA4S.startActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so a refresh that starts while paused shows no
		// toast.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadCastReciever);
		mA4S.stopActivity(this);
	}

	// Public Methods
	// ***************************************************************************************************

	public void trackEvent(long eventSourceId, String... properties) {
        // This method and setInAppDisplayLocked delegate to mA4S, which is set only once onCreate
        // has run.
        mA4S.trackEvent(eventSourceId, properties);
    }
	
	public void setInAppDisplayLocked(boolean lock) {
    	mA4S.setInAppDisplayLocked(lock);
    }
	
	public A4S getA4S(){
		return mA4S;
	}
	
	@Override
	public void onStartedRefreshBroadcast() {
		Toast.makeText(this, this.getResources().getString(R.string.auto_refresh_started), Toast.LENGTH_LONG).show();
		
	}
}
