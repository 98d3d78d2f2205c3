/*
 * Shows the app's settings screen from a preference resource. Through listeners it checks a new
 * email, turns Ad4Screen tracking on or off with the push checkbox, shares or rates the app, shows
 * the version name and sets a text size offset. Summaries for name and email follow the shared
 * preferences through the registered change listener and onResume. A rejected email opens a dialog
 * that stays until a valid address is set or the user cancels, and a text size dialog stores the
 * offset in DataManager.
 */
package com.fensaro.confectionerynews.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.ad4screen.sdk.A4S;
import com.google.analytics.tracking.android.EasyTracker;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.helper.DataManager;

/**
 * 
 *	Class that represent the settings activity
 *
 */
public class SettingsScreenActivity extends AbstractPreferencesActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	private static final String TAG ="SettingsScreenActivity";
	private EditTextPreference mEditName;
	private EditTextPreference mEditMail;
	private Preference mTextSize;
	/**
	 * Handle taken from A4S.get(this) in onCreate; no other code here reads it.
	 */
	private A4S mA4S;
	/**
	 * Text size offset being previewed in the dialog; the sample is drawn at this value plus 14.
	 */
	private int	textSize;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_screen);

		mA4S = A4S.get(this);

		// The resource must load before the findPreference calls below, or they return null and
		// the later casts or listener calls fail.
		addPreferencesFromResource(R.xml.settings);
		mEditName = (EditTextPreference) getPreferenceScreen().findPreference("prefUsername");
		mEditMail = (EditTextPreference) getPreferenceScreen().findPreference("prefEmail");
		mTextSize = getPreferenceScreen().findPreference("prefSize");

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Screen clicks and the "prefSize" click both go to onPreferenceClick, which acts only on
		// the "prefSize" key.
		getPreferenceScreen().setOnPreferenceClickListener(this);
		mTextSize.setOnPreferenceClickListener(this);

		final CheckBoxPreference checkboxPref = (CheckBoxPreference)getPreferenceManager().findPreference("prefPushs");
		checkboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// Checked means pushes on, so do-not-track is turned off; unchecked turns it on,
				// the same rule the splash screen applies at startup.
				if ((Boolean) newValue) {
					A4S.setDoNotTrackEnabled(SettingsScreenActivity.this, false);
				} else {
					A4S.setDoNotTrackEnabled(SettingsScreenActivity.this, true);
				}

				// Returning true lets the checkbox store its new value.
				return true;
			}
		});


		// Set the header
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Settings");
		// Read here and again as each text size dialog opens. The dialog buttons then change this
		// field, and only the Set button writes it back.
		textSize=DataManager.getInstance().getTextSize();

		// Edittext Preference Mail
		EditTextPreference editText = (EditTextPreference)getPreferenceManager().findPreference("prefEmail");
		editText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning false rejects the typed value, so the stored email stays as it was
				// while the dialog asks again.
				if (Patterns.EMAIL_ADDRESS.matcher((String)newValue).matches()) {
					return true;
				}
				else {
					wrongEmailAdresse();
					return false;
				}
			}
		});

		// Preference Share the app
		Preference sharePref = getPreferenceManager().findPreference("prefShare");
		sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				String shareText = getResources().getString(R.string.text_share_app);
				String shareLink =  getResources().getString(R.string.link_share_app);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.object_share_app));
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n"+shareLink);
				startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.label_share)));
				// Returning false leaves the click to the default preference handling after the
				// chooser starts.
				return false;
			}
		});

		// Preference Tape a star for rate the app
		Preference rateApp = getPreferenceManager().findPreference("prefRate");
		rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The rate address comes from a string resource and opens with any app that takes
				// ACTION_VIEW.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_rate_app)));  
				startActivity(browserIntent);  
				return false;
			}
		});

		// Preference Version
		Preference versionText = getPreferenceManager().findPreference("prefVersion");
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// On NameNotFoundException the title keeps whatever the settings resource gives it,
			// and the error is only logged.
			versionText.setTitle(pkgInfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}

	}


	@Override
	protected void onStart() {
		super.onStart();
		// Analytics starts with the visible lifetime and is stopped in onStop, so one screen view
		// is sent on each start.
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendView("/Settings_screen");
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(). activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before the destroy stops change callbacks reaching a screen whose
		// preferences are gone.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Shows a toast, then a dialog that cannot be dismissed by back or outside touch, asking again
	 * for an address.
	 */
	private void wrongEmailAdresse(){

		// Set dialog layout
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The focused view serves only as a root for layout parameters, since attachToRoot is
		// false.
		final View dialoglayout = getLayoutInflater().inflate(R.layout.dialog_email, (ViewGroup) getCurrentFocus(), false);
		builder.setView(dialoglayout);

		// Set dialog message
		builder.setTitle(R.string.my_email);

		// Set Click Listener
		builder.setPositiveButton(getString(R.string.dialog_set),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText dialogEmail = (EditText) dialoglayout.findViewById(R.id.edittext_email);
				String email = dialogEmail.getText().toString();

				// The same pattern check as the preference listener; a bad address calls this
				// method again, opening a fresh dialog, so the loop ends only on a valid address
				// or Cancel.
				if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(SettingsScreenActivity.this);
					// Writing straight to SharedPreferences skips the email preference's own
					// change listener.
					preference.edit().putString(getString(R.string.pref_email), email).commit();
				}
				else {
					wrongEmailAdresse();
				}
			}
		});
		builder.setNegativeButton(getString(R.string.dialog_cancel),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});

		// Not cancelable
		builder.setCancelable(false);

		// Create the dialog
		AlertDialog dialog = builder.create();

		// Launch toast warning
		Context context = SettingsScreenActivity.this;
		CharSequence text = getString(R.string.toas_invalid_email);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();


		// The soft keyboard is forced visible so the email field can be typed in at once.
		dialog.show();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Update the preferences summary
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Fills the summaries each time the screen comes to the foreground, including the first
		// display, with an empty summary when nothing is stored.
		mEditName.setSummary(getPreferenceScreen().getSharedPreferences().getString("prefUsername", ""));
		mEditMail.setSummary(getPreferenceScreen().getSharedPreferences().getString("prefEmail", ""));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed(); 
			break;
		default:
			break;
		}
		// True is returned for every item, so no item is passed on to other handlers.
		return true;
	}


	/**
	 * update summary by user wrinting updates
	 */
	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key) {
		// Only the name and email keys update a summary; other keys such as "prefPushs" are
		// ignored here.
		if (key.equals("prefUsername")) {
			mEditName.setSummary(sharedPreferences.getString("prefUsername", ""));
		}
		else if (key.equals("prefEmail"))
			mEditMail.setSummary(sharedPreferences.getString("prefEmail", ""));
	}



	/**
	 * Handle the preference clicks
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		
		if(preference.getKey().equalsIgnoreCase("prefSize"))
			changeSizeFont(); // Set dialog box with buttons for change text size
		
		// Returning false lets default click handling go on after the dialog is shown.
		return false;
	}

	/**
	 * Set dialog box with buttons for change text size
	 */
	private void changeSizeFont(){ 

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle("Text size");
		// Cancelling the dialog leaves the stored size as it was, because only Set writes the
		// field back.
		alertDialogBuilder.setCancelable(true);

		LayoutInflater inflater = getLayoutInflater();
		final View dialoglayout = inflater.inflate(R.layout.dialog_text_size, (ViewGroup) getCurrentFocus(), false);
		alertDialogBuilder.setView(dialoglayout); 
		final TextView sampleText =(TextView)dialoglayout.findViewById(R.id.textViewSample);
		// Each dialog starts from the stored size, so a cancelled preview is not kept.
		textSize=DataManager.getInstance().getTextSize();
		// An offset of 0 shows the sample at 14; the buttons move it in steps of 4.
		sampleText.setTextSize(textSize+14);

		
		dialoglayout.findViewById(R.id.buttonMoreSize).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("","+");
				// Growth stops once the offset reaches 12: from 0, presses give 4, 8, 12, shown at
				// 18, 22, 26.
				if(textSize<12){
					textSize=textSize+4;
					sampleText.setTextSize(textSize+14);
				}
				
			}
		});
		dialoglayout.findViewById(R.id.buttonLessSize).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("","-");
				// Shrinking stops at -4: from 0 one press gives -4, shown at 10, so from a stored
				// 0 the range is -4 to 12.
				if(textSize>-4){
					textSize=textSize-4;
					sampleText.setTextSize(textSize+14);
				}
				
			}
		});

		// set dialog message
		alertDialogBuilder
		.setCancelable(true)
		.setPositiveButton("Set",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// Only Set stores the previewed offset.
				DataManager.getInstance().setTextSize(textSize);
				// Cancelling closes the dialog after the offset has been stored in DataManager.
				dialog.cancel();
			}
		})
		.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			// Cancel only closes the dialog; the previewed offset stays in the field until the
			// next dialog reads the stored size again.
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alert = alertDialogBuilder.create();
		// show it
		alert.show();
	} 

	/**
	 * go to the developer web site
	 */
	public void onClickSysPol(View v){
		// Opens the fixed web address with any app that handles ACTION_VIEW.
		String url = "http://developer-studio.example/";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
}
