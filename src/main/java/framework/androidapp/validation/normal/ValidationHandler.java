/*
 * Runs a list of field validators in order and reacts to the outcome. On success it notifies the
 * optional success listener. On failure it focuses the first failing field's view and, unless
 * turned off, plays the shake animation on it. setFormsValidators must be called before validate;
 * with no list or an empty one nothing is checked and no callback fires.
 */
package framework.androidapp.validation.normal;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import framework.androidapp.Log.JLogger;
import framework.androidapp.R;

import java.util.List;

public class ValidationHandler {

	
	private static final String TAG = "Validator";
	
	public interface OnValidationSuccessListener{
		public void onSuccessValidate();
	}
	
	/**
	 * On by default; it only controls the shake animation, since focus is requested either way.
	 */
	private boolean mEnableShrink = true;
	private List<Validator> mListOfFormValidators;
	private Context mContext;
	
	private OnValidationSuccessListener mOnValidationSuccessListener;
	
	public ValidationHandler(Context context) {
		mContext = context;
	}
	
	public void setFormsValidators(List<Validator> validators){
		mListOfFormValidators = validators;
	}
	
	public void enableShrink(boolean status){
		mEnableShrink = status;
	}

	/**
	 * With checkAllFields true every validator runs, so each failing field shows its error. With
	 * false the loop stops at the first failure. For example, if A passes and B and C fail, false
	 * shows only B's error; in both cases focus goes to B.
	 */
	public void validate(boolean checkAllFields) {
		
		// If there are no formValidators, we notify that.
		if(mListOfFormValidators==null || mListOfFormValidators.size() == 0){
			JLogger.d(TAG, "You are trying to validate with no formValidators");
			return;
		}
		
		Validator firstFailedFormValidator = null;
		boolean allFormValidatorsWerePassed = true;
		for (Validator validator : mListOfFormValidators){
			if(!validator.validate()){
				if(firstFailedFormValidator == null){
					firstFailedFormValidator = validator;
				}
				allFormValidatorsWerePassed = false;
				if(!checkAllFields)
					break;
			}
		}

		if(allFormValidatorsWerePassed){
			// Check if a OnValidationSuccessListener was set and notify the success
			if(mOnValidationSuccessListener != null){
				mOnValidationSuccessListener.onSuccessValidate();
			}
		}else{
			// Mark first failed validator
			View v = firstFailedFormValidator.getView();
			v.requestFocus();
			
			// If mEnableShrink is set, shake the view
			if(mEnableShrink)
			{
				Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
				v.startAnimation(shake);
			}
		}
	}

	public void setOnValidationSuccessListener(											
			OnValidationSuccessListener onValidationSuccessListener) {
		mOnValidationSuccessListener = onValidationSuccessListener;
	}
}
