/*
 * Rule that passes when an EditText has at least one character, so whitespace alone such as " "
 * passes; other views throw a RuntimeException.
 */
package framework.androidapp.validation.rules;

import android.view.View;
import android.widget.EditText;

import framework.androidapp.validation.Rule;

public class IsEmpty implements Rule{
	private static final String TAG = "IsEmptyCriteria";
	

	@Override
	public boolean validate(View view) {
		// Checks if the view is instance of editText
		if(!(view instanceof EditText)){
			throw new RuntimeException("IsEmpty validation can only be done on an EditText");
		}
		
		String text = ((EditText)view).getText().toString();
		return !(text.length() == 0);
	}

}
