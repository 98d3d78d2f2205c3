/*
 * Rule that passes only for a checked CheckBox; any other view type throws a RuntimeException.
 */
package framework.androidapp.validation.rules;

import android.view.View;
import android.widget.CheckBox;

import framework.androidapp.validation.Rule;

public class IsChecked implements Rule{
	private static final String TAG = "EmailCriteria";
	
	@Override
	public boolean validate(View view) {
		if(!(view instanceof CheckBox)){
			throw new RuntimeException("Email validation can only be done on an EditText");
		}
		CheckBox  checkBox = (CheckBox)view;
		
		return checkBox.isChecked();
	}

}
