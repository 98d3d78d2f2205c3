/*
 * Lets the user pick the Americas, Europe or Asia-Pacific edition with radio buttons and confirm
 * with chosedEdition. The choice is committed under "curEdition" in the "edition" preferences and
 * mirrored in DataManager. On a first choice or a changed choice, SplashScreenActivity is started;
 * a change also drops DataManager's cached lists first. An analytics event is sent for any pick
 * that differs from the saved value. The screen then stores default placeholder ids and finishes.
 */
package com.fensaro.confectionerynews.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.helper.DataManager;

public class SelectedEditionActivity extends AbstractActivity implements CompoundButton.OnCheckedChangeListener {
	private SharedPreferences mPreference;
	private TextView mHelpText;
	private ImageView mHelpImage;

	private static final String TAG = "SelectedEditionActivity";

	private RadioGroup mRadioGroup;

	/**
	 * This is the saved edition read in onCreate, or -1 when none exists. It is never updated
	 * after a save. chosedEdition compares the picked edition with it to tell a first choice from
	 * a change.
	 */
	private int mPrefValue;

	private RadioButton mUsaRB;
	private RadioButton mEuropeRB;
	private RadioButton mAsiaRB;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_edition);

		mPreference = getSharedPreferences("edition", MODE_PRIVATE);
		mPrefValue = mPreference.getInt("curEdition", -1);

		mRadioGroup = (RadioGroup) findViewById(R.id.radio_button_edition);
		mUsaRB = (RadioButton) findViewById(R.id.americas_option);
		mEuropeRB = (RadioButton) findViewById(R.id.europe_option);
		mAsiaRB = (RadioButton) findViewById(R.id.asiapacific_option);
		mHelpText = (TextView) findViewById(R.id.selected_edition_information);
		mHelpImage = (ImageView) findViewById(R.id.picto_help_edition);

		mUsaRB.setOnCheckedChangeListener(this);
		mEuropeRB.setOnCheckedChangeListener(this);
		mAsiaRB.setOnCheckedChangeListener(this);

		// The help text and image show while DataManager has no edition. Otherwise a button is
		// preselected, but from mPrefValue read from preferences, not from DataManager's value.
		if (DataManager.getInstance().getPrefValue() != -1) {
			setSelelectedRB();
			mHelpText.setVisibility(View.GONE);
			mHelpImage.setVisibility(View.GONE);
		} else {
			mHelpText.setVisibility(View.VISIBLE);
			mHelpImage.setVisibility(View.VISIBLE);
		}
	}

	private void setSelelectedRB() {

		// check the radio button of the saved edition, Europe by default
		if (mPrefValue != -1 && mPrefValue == Constants.AMERICAS) {
			mUsaRB.setChecked(true);

		} else if (mPrefValue != -1 && mPrefValue == Constants.ASIAPACIFIC) {
			mAsiaRB.setChecked(true);
		} else {
			mEuropeRB.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Any id other than Americas or Asia-Pacific maps to Europe, including -1. chosedEdition
	 * therefore rejects -1 before it calls this method.
	 */
	private int getEditionType(final int id) {
		// get EditionType from radioButton selected
		int editionType;

		switch (id) {
			case R.id.americas_option:
				editionType = Constants.AMERICAS;
				break;
			case R.id.asiapacific_option:
				editionType = Constants.ASIAPACIFIC;
				break;
			default:
				editionType = Constants.EUROPE;
		}
		return editionType;
	}

	@Override
	public void onCheckedChanged(final CompoundButton pButtonView, final boolean pIschecked) {

	}

	// overrided method for google Analytics

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendView("/Editions_screen");
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Click handler for the confirm action. Every call that has a button checked ends in finish(),
	 * whether or not the edition changed.
	 */
	public void chosedEdition(final View v) {

		if (mRadioGroup.getCheckedRadioButtonId() == -1) {
			// No item selected
			Toast.makeText(this, R.string.please_choose_an_edition, Toast.LENGTH_SHORT).show();
			return;
		}

		// first edition
		if (mPrefValue == -1) {
			// no edition saved yet
			mPreference.edit().putInt("curEdition", getEditionType(mRadioGroup.getCheckedRadioButtonId())).commit();
			// DataManager gets the same value, so onCreate's help check sees an edition on later
			// visits.
			DataManager.getInstance().setPrefValue(getEditionType(mRadioGroup.getCheckedRadioButtonId()));

			Intent intent = new Intent(this, SplashScreenActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("edition", getEditionType(mRadioGroup.getCheckedRadioButtonId()));
			getA4S().updateUserPreferences(bundle);
			startActivity(intent);
		} else {
			// if new edition selected by the user
			if (getEditionType(mRadioGroup.getCheckedRadioButtonId()) != mPrefValue) {
				mPreference.edit().putInt("curEdition", getEditionType(mRadioGroup.getCheckedRadioButtonId())).commit();
				DataManager.getInstance().setPrefValue(getEditionType(mRadioGroup.getCheckedRadioButtonId()));

				// The old edition's media, category and headline data are cleared before the
				// splash screen is started again.
				DataManager.getInstance().setNewsListMedia(null);
				DataManager.getInstance().setCategoryTypeArray(null);
				DataManager.getInstance().setNewsListHeadLine(null);

				Intent intent = new Intent(this, SplashScreenActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("edition", getEditionType(mRadioGroup.getCheckedRadioButtonId()));
				getA4S().updateUserPreferences(bundle);
				startActivity(intent);

			}
		}
		// important for google analytics: only an edition chosen anew is a switch
		if (getEditionType(mRadioGroup.getCheckedRadioButtonId()) != mPrefValue) {
			// On a first choice mPrefValue is -1, so any pick differs and the event fires as well.
			// Re-picking the saved edition sends nothing. The label comes from the value just
			// committed; for example, picking Asia-Pacific commits ASIAPACIFIC and sends "Asia".
			switch (mPreference.getInt("curEdition", -1)) {
				case Constants.AMERICAS:
					EasyTracker.getTracker().sendEvent(getString(R.string.mobile_app_action), "Switch_Edition", "Americas", null);
					break;
				case Constants.EUROPE:
					EasyTracker.getTracker().sendEvent(getString(R.string.mobile_app_action), "Switch_Edition", "Europe", null);
					break;
				case Constants.ASIAPACIFIC:
					EasyTracker.getTracker().sendEvent(getString(R.string.mobile_app_action), "Switch_Edition", "Asia", null);
					break;
			}
		}

		// These Europe placeholder ids are stored for every edition. NewsListActivity rewrites
		// both keys from "curEdition" when it is created.
		int place_cat = R.drawable.place_holder_liste_news;
		int place_cat_small = R.drawable.place_holder_grande_photo;

		mPreference.edit().putInt("CATEGORIE_PLACEHOLDER", place_cat).commit();
		mPreference.edit().putInt("CATEGORIE_SMALL_PLACEHOLDER", place_cat_small).commit();

		// This point is also reached when the saved edition is confirmed again, so the screen
		// closes without a restart.
		finish();

	}
}
