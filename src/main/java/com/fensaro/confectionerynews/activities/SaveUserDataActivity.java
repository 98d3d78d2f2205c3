/*
 * Edits one stored text value, either the username or the email, as chosen by the "isUserName"
 * intent extra. It loads the current value into the field, checks new input when saved, and then
 * closes.
 */
package com.fensaro.confectionerynews.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.fensaro.confectionerynews.R;

public class SaveUserDataActivity extends AbstractActivity {

	private SharedPreferences mPreference;
	private EditText mDataEditText;
	private TextView mLabelValue;
	private TextView mHeadlineValue;

	/**
	 * True edits the username and false the email. The extra defaults to true, so a launch without
	 * it edits the username.
	 */
	private boolean mDataType;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_user_data);
		// Username and email are both kept where Settings and the comment forms read them: the
		// default preferences, under "prefUsername" and "prefEmail".
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		mDataEditText = (EditText) findViewById(R.id.edit_text_username_screen_settings);
		mLabelValue = (TextView) findViewById(R.id.text_view_username_save_screen);
		mHeadlineValue = (TextView) findViewById(R.id.headline_save_data);

		mDataType = getIntent().getBooleanExtra("isUserName", true);

		String currentDataValue;

		if (mDataType) {
			currentDataValue = mPreference.getString("prefUsername", "");
			mLabelValue.setText("Enter your Username" + " :");
			mHeadlineValue.setText("Username");
			mDataEditText.setText(currentDataValue);
		} else {
			currentDataValue = mPreference.getString("prefEmail", "");
			mLabelValue.setText("Enter your Email" + " :");
			mHeadlineValue.setText("Email");
			mDataEditText.setText(currentDataValue);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_save_user_data, menu);
		return true;
	}

	/**
	 * Empty input saves nothing and just closes, whichever value is being edited. A rejected value
	 * shows a toast and returns before finish(), so the screen stays open for correction.
	 */
	public void saveCurrentData(final View v) {
		String editTextValue = mDataEditText.getText().toString();
		if (mDataType && !editTextValue.equals("")) {
			// The limit is 30 characters: a 30-character name is saved, while 31 characters is
			// rejected.
			if (editTextValue.length() > 30) {
				Toast.makeText(this, "Warning : your username is too long.", Toast.LENGTH_SHORT).show();
				return;
			}
			mPreference.edit().putString("prefUsername", editTextValue).commit();
		} else if (!editTextValue.equals("")) {
			// A non-empty email must match the platform's EMAIL_ADDRESS pattern as a whole, or
			// nothing is written.
			if (!Patterns.EMAIL_ADDRESS.matcher(editTextValue).matches()) {
				Toast.makeText(this, "Warning : your email is nos valid. Please verify the syntax.", Toast.LENGTH_SHORT).show();
				return;
			}

			mPreference.edit().putString("prefEmail", editTextValue).commit();
		}
		finish();
	}
}
