/*
 * Rule requiring a minimum number of characters in an EditText: with a threshold of 3, "abc"
 * passes and "ab" fails. The constructor rejects values of 0 or below with a RuntimeException.
 */
package framework.androidapp.validation.rules;

import android.view.View;
import android.widget.EditText;

import framework.androidapp.validation.Rule;

public class Threshold implements Rule{
	private static final String TAG = "ThresholdCriteria";
	
	private int mThreshold;

	public Threshold(int threshold){
		if(threshold <= 0){
			throw new RuntimeException("ThresholdCriteria must be initialized whith a threshold higer than 0");
		}
		mThreshold = threshold;
	}
	
	@Override
	public boolean validate(View view) {
		if(!(view instanceof EditText)){
			throw new RuntimeException("Email validation can only be done on an EditText");
		}
		String text = ((EditText)view).getText().toString();
			
		return (text.length() >= mThreshold);
	}

}
