/*
 * Rule that passes when the whole EditText text matches Android's Patterns.EMAIL_ADDRESS; any
 * other view type throws a RuntimeException.
 */
package framework.androidapp.validation.rules;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import framework.androidapp.validation.Rule;

public class Email implements Rule{
	private static final String TAG = "EmailCriteria";

	@Override
	public boolean validate(View view) {
		
		if(!(view instanceof EditText)){
			throw new RuntimeException("Email validation can only be done on an EditText");
		}
		
		String text = ((EditText)view).getText().toString();
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}
}
