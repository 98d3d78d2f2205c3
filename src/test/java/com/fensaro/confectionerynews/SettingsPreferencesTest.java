package com.fensaro.confectionerynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen's layout and preferences, opened as SettingsScreenActivity opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {

	/** SettingsScreenActivity's base; SettingsScreenActivity itself needs trees still out of the build */
	public static class Screen extends SherlockPreferenceActivity {
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsScreenShowsEveryPreferenceItsActivityReads() {
		Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
		activity.setContentView(R.layout.activity_settings_screen);
		activity.addPreferencesFromResource(R.xml.settings);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.findPreference("prefUsername") instanceof EditTextPreference);
		// the e-mail re-entry dialog writes under R.string.pref_email what the screen reads as "prefEmail"
		assertEquals("prefEmail", activity.getString(R.string.pref_email));
		assertTrue(activity.findPreference("prefEmail") instanceof EditTextPreference);
		assertTrue(((CheckBoxPreference) activity.findPreference("prefPushs")).isChecked());
		for (String key : new String[] { "prefSize", "prefShare", "prefRate", "prefVersion" }) {
			assertNotNull(key, activity.findPreference(key));
		}
		assertEquals(7, activity.getListView().getAdapter().getCount());
	}
}
