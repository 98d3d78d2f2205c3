/*
 * Checks ValidationHandler with five validators, one per field, on four text fields and a
 * checkbox. The first validate call runs with the fields partly wrong; each failing field must
 * carry its validator's message, and only the first failing field in list order is animated. Once
 * every field is corrected, a second validate call must reach the success listener.
 */
package framework.androidapp.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import framework.androidapp.validation.normal.ValidationHandler;
import framework.androidapp.validation.normal.Validator;
import framework.androidapp.validation.rules.Email;
import framework.androidapp.validation.rules.IsChecked;
import framework.androidapp.validation.rules.IsEmpty;
import framework.androidapp.validation.rules.Regex;
import framework.androidapp.validation.rules.Threshold;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void handlerSetsErrorsShakesTheFirstFailingFieldAndReportsSuccess() {
		EditText email = new EditText(mContext);
		EditText name = new EditText(mContext);
		EditText zip = new EditText(mContext);
		EditText password = new EditText(mContext);
		CheckBox terms = new CheckBox(mContext);
		ValidationHandler handler = new ValidationHandler(mContext);
		handler.setFormsValidators(Arrays.asList(new Validator(email, "bad e-mail").addRule(new IsEmpty()).addRule(new Email()),
				new Validator(name, "no name").addRule(new IsEmpty()),
				new Validator(zip, "bad zip").addRule(new Regex("[0-9]{5}")),
				new Validator(password, "too short").addRule(new Threshold(6)),
				new Validator(terms, "not accepted").addRule(new IsChecked())));
		// A one-element array lets the lambda set the flag, since Java lambdas can only capture
		// effectively final locals.
		boolean[] success = { false };
		handler.setOnValidationSuccessListener(() -> success[0] = true);

		email.setText("someone@example.org");
		// "7500" has four digits, so [0-9]{5} fails; "12345" has five characters, below
		// Threshold(6).
		zip.setText("7500");
		password.setText("12345");
		handler.validate(true);
		// The e-mail passes both of its rules, so it gets no error.
		assertNull(email.getError());
		assertEquals("no name", name.getError().toString());
		assertEquals("bad zip", zip.getError().toString());
		assertEquals("too short", password.getError().toString());
		assertEquals("not accepted", terms.getError().toString());
		// The name is the first field in list order that fails, so only it gets the shake
		// animation, and the zip field stays still.
		assertNotNull(name.getAnimation());
		assertNull(zip.getAnimation());
		assertFalse(success[0]);

		name.setText("Ann");
		zip.setText("75001");
		password.setText("123456");
		terms.setChecked(true);
		handler.validate(false);
		assertTrue(success[0]);
	}
}
