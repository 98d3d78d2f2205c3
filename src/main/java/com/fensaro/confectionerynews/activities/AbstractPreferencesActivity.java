package com.fensaro.confectionerynews.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.ad4screen.sdk.A4S;

/**
 * A class for registering A4S informations to :
 * - Send tracking information to Ad4Screen
 * - Register the activity in an A4S session state
 */
public class AbstractPreferencesActivity extends SherlockPreferenceActivity {

	private static final String TAG = "AbstractActivity";
	private A4S mA4S;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate. The delegate methods below throw a NullPointerException if called
		// before it.
		mA4S = A4S.get(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// startActivity here and stopActivity in onPause are kept paired across each resume and
		// pause.
		mA4S.startActivity(this);
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		//We must update the intent referenced
		setIntent(newIntent);

	}
	@Override
	protected void onPause() {
		super.onPause();
		mA4S.stopActivity(this);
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

}
