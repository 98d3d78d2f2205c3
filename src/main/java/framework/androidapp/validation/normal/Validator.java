/*
 * Ties one EditText or CheckBox to an error message and an ordered list of rules. validate checks
 * the rules in insertion order and sets the message as the view's error at the first rule that
 * fails.
 */
package framework.androidapp.validation.normal;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import framework.androidapp.validation.Rule;

import java.util.ArrayList;
import java.util.List;

public class Validator {
	private static final String TAG = "EditTextValidator";
	private List<Rule> mCriterias = new ArrayList<Rule>();
	private String mError;
	private View mView;	
	
	public Validator(EditText editText, String error) {
		mView = editText;
		mError = error;
	}
	
	public Validator(CheckBox checkBox, String error) {
		mView = checkBox;
		mError = error;
	}

	/**
	 * Returns this so rules can be chained.
	 */
	public Validator addRule(Rule rule){
		mCriterias.add(rule);
		return this;
	}
	
	public View getView(){
		return mView;
	}
	
	/**
	 * Validates the criteria added to it
	 */
	public boolean validate(){
		// With no rules added, the view counts as valid.
		boolean isValid = true;
		for (Rule criteria : mCriterias){
			if(!criteria.validate(mView)){
				isValid = false;
				
				((TextView)mView).setError(mError);
				
				break;
			}
		}
		return isValid;
	}
}
