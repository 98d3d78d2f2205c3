package com.fensaro.confectionerynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.fensaro.confectionerynews.activities.SettingsScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {

	@SuppressWarnings("deprecation")
	@Test
	public void settingsScreenShowsEveryPreferenceItsActivityReads() {
		SettingsScreenActivity activity = Robolectric.buildActivity(SettingsScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.findPreference("prefUsername") instanceof EditTextPreference);
		// the e-mail re-entry dialog writes under R.string.pref_email what the screen reads as "prefEmail"
		assertEquals("prefEmail", activity.getString(R.string.pref_email));
		assertTrue(activity.findPreference("prefEmail") instanceof EditTextPreference);
		assertTrue(((CheckBoxPreference) activity.findPreference("prefPushs")).isChecked());
		for (String key : new String[] { "prefSize", "prefShare", "prefRate", "prefVersion" }) {
			assertNotNull(key, activity.findPreference(key));
		}
		assertEquals("1.0", activity.findPreference("prefVersion").getTitle());
		assertEquals(7, activity.getListView().getAdapter().getCount());
	}
}
