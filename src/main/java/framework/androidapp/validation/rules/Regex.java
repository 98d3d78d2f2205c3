package framework.androidapp.validation.rules;

import android.view.View;
import android.widget.EditText;

import framework.androidapp.Log.JLogger;
import framework.androidapp.validation.Rule;

public class Regex implements Rule{
	private static final String TAG = "RegexCriteria";
	private String mPattern;

	/**
	 * @param pattern regular expresion pattern
	 */
	public Regex(String pattern){
		mPattern = pattern;
	}
	
	@Override
	public boolean validate(View view) {
		if(!(view instanceof EditText)){
			throw new RuntimeException("Email validation can only be done on an EditText");
		}
		String text = ((EditText)view).getText().toString();
		
		boolean isValid = false;
		try{ // Try catch added in order to avoid nullpointerexception when pattern is null
			// String.matches needs the whole text to match, so "abc" fails against "b" but passes
			// against ".*b.*".
			isValid = text.matches(mPattern);
		}catch (NullPointerException e) {
			JLogger.d(TAG, "Given pattern is null or not valid");
		}
		return isValid;
	}

}
