package framework.androidapp.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;


import com.fensaro.confectionerynews.R;

import framework.androidapp.validation.normal.Validator;
import framework.androidapp.validation.rules.Email;
import framework.androidapp.validation.rules.IsEmpty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void failingRuleSetsTheErrorOnTheField() {
		EditText field = new EditText(mContext);
		Validator validator = new Validator(field, "bad e-mail").addRule(new IsEmpty()).addRule(new Email());

		field.setText("someone@");
		assertFalse(validator.validate());
		assertEquals("bad e-mail", field.getError().toString());

		field.setError(null);
		field.setText("someone@example.org");
		assertTrue(validator.validate());
		assertNull(field.getError());
	}

	@Test
	public void generatedResourcesAreLoaded() {
		assertEquals("Confectionery News", mContext.getString(R.string.app_name));
	}
}
