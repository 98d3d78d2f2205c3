package com.fensaro.confectionerynews.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.helper.DataManager;

/**
 * Class that represent the user information activity
 *
 */
public class UserInformationActivity extends AbstractActivity {

	private static final String TAG = "UserInformationActivity";
	private EditText mUserName;
	private EditText mEmail;
	private SharedPreferences mPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_information);
		mUserName = (EditText) findViewById(R.id.edit_text_username_user_info);
		mEmail = (EditText) findViewById(R.id.edit_text_e_mail_user_info);
		// Name and email are kept where Settings and the comment forms read them: the default
		// preferences, under "prefUsername" and "prefEmail".
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);

		// Set Username
		String savedValue = mPreference.getString("prefUsername", "");
		// An empty saved value leaves the field untouched.
		if (!savedValue.equals("")) {
			mUserName.setText(savedValue);
		}
		// Set UserEmail
		savedValue = mPreference.getString("prefEmail", "");
		if (!savedValue.equals("")) {
			mEmail.setText(savedValue);
		}

		// Set the actionBar
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("Post a comment");
	}

	/**
	 * On done action
	 * Check view and save entry in SharedPreferences
	 * @param v
	 */
	public void onDone(View v) {
		String name = mUserName.getText().toString();
		String email = mEmail.getText().toString();
		boolean isValideEmailAdresse = Patterns.EMAIL_ADDRESS.matcher(email).matches();


		// Each field is saved on its own, so a filled name is stored even when the email is
		// rejected.
		if(!name.equals("")){
			mPreference.edit().putString("prefUsername", name).commit();
		}
		if(!email.equals("") && isValideEmailAdresse){
			mPreference.edit().putString("prefEmail", email).commit();
		}
		// The activity only moves on when both fields are filled and the email matches the
		// pattern.
		if (!name.equals("") && !email.equals("") && isValideEmailAdresse) {
			// The comment form, a dialog over this screen, is for the current article; with none,
			// the details are saved and the screen closes.
			if (DataManager.getInstance().getCurrentNews() != null) {
				new CommentsDialog(this).show();
			} else {
				finish();
			}
		} else  {
			// Toast messages
			if ((name.equals("") || email.equals("")))
				Toast.makeText(this, getResources().getString(R.string.warning_all_fields_mandatory), Toast.LENGTH_SHORT).show();
			// Can show in addition to the mandatory-fields toast, for example when the name is
			// empty and the email is malformed.
			if ((!email.equals("") && !isValideEmailAdresse))
				Toast.makeText(this, getResources().getString(R.string.warning_email_not_valide), Toast.LENGTH_SHORT).show(); 
		}
	}

	/**
	 * Press back button - go back 
	 * @param v
	 */
	public void onClickDoneUserInfo(View v) {
		// Closes without saving what was typed.
		finish();
	}

}
