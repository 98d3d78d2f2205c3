/*
 * Exercises the settings screen reached from the main menu: name and email entry with email
 * validation and a retry dialog, the text-size dialog, and the push switch. It checks the push
 * switch against the push SDK's stored do-not-track flag, along with the share and rate intents
 * and the edition chooser, which restarts the app through the splash. Preferences are reached by
 * list position: 0 name, 1 email, 2 text size, 3 edition, 4 push, 5 share, 6 rate. Reordering the
 * preference screen therefore breaks these tests. Each test starts its own server and stops it in
 * finally, so a failed assertion still shuts it down.
 */
package com.fensaro.confectionerynews.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ad4screen.backend.BackEnd;
import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.common.persistence.JsonArchive;
import com.fensaro.confectionerynews.AppTestSupport;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.News;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenActivityTest {

	@SuppressWarnings("deprecation")
	@Test
	public void settingsKeepNameEmailTextSizeAndThePushSwitchTheNextStartReadsAndShareAndRateTheApp() throws Exception {
		BackEnd backEnd = new BackEnd(0);
		// The server runs on the backEnd created above, and both are stopped in the finally block.
		NewsServer server = AppTestSupport.start(backEnd);
		try {
			AppTestSupport.select(AppTestSupport.mainScreen(), R.id.menu_settings);
			SettingsScreenActivity settings = (SettingsScreenActivity) AppTestSupport.follow();
			enter(settings, 0, "Ann");
			// An invalid email raises a toast and reopens an email dialog. Typing a valid address
			// there and pressing OK is what finally stores it.
			enter(settings, 1, "not an address");
			assertEquals(settings.getString(R.string.toas_invalid_email), ShadowToast.getTextOfLatestToast());
			AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) again.findViewById(R.id.edittext_email)).setText("ann@example.com");
			again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the main looper's queued work so the preference summaries are updated before
			// they are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Ann ann@example.com", settings.findPreference("prefUsername").getSummary() + " " + settings.findPreference("prefEmail").getSummary());
			assertEquals("ann@example.com", PreferenceManager.getDefaultSharedPreferences(settings).getString("prefEmail", null));

			click(settings, 2);
			AlertDialog sizes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// Two presses of the larger-size button followed by OK must leave the shared text size
			// at 8.
			sizes.findViewById(R.id.buttonMoreSize).performClick();
			sizes.findViewById(R.id.buttonMoreSize).performClick();
			sizes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(8, DataManager.getInstance().getTextSize());

			// Turning the push switch off must set the push SDK's doNotTrack flag and store
			// prefPushs as false.
			click(settings, 4);
			AppTestSupport.waitUntil(() -> doNotTrack());
			assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("prefPushs", true));

			click(settings, 5);
			// Share starts a chooser, and the real share intent is wrapped in its EXTRA_INTENT.
			// Its text is the share string and the link joined by a newline.
			Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(settings.getString(R.string.text_share_app) + "\n" + settings.getString(R.string.link_share_app), share.getStringExtra(Intent.EXTRA_TEXT));
			click(settings, 6);
			Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Action and data are joined so one assertion checks both: a VIEW intent on the rate
			// URL.
			assertEquals(Intent.ACTION_VIEW + " " + settings.getString(R.string.url_rate_app), rate.getAction() + " " + rate.getDataString());

			// the SDK's own flag is lost: the next start sets it again from the switch
			A4S.setDoNotTrackEnabled(settings, false);
			// Waits until the cleared flag can be read as false, so the wait after the relaunch
			// proves the start set it again and not a leftover value.
			AppTestSupport.waitUntil(() -> !doNotTrack());
			AppTestSupport.launch(AppTestSupport.launcherIntent());
			AppTestSupport.waitUntil(() -> doNotTrack());
		} finally {
			server.stop();
			backEnd.stop();
		}
	}

	@Test
	public void theEditionEntryOpensTheChooserOnTheSavedEditionAndAnotherOneReloadsTheHeadlines() throws Exception {
		NewsServer server = AppTestSupport.start();
		try {
			AppTestSupport.select(AppTestSupport.mainScreen(), R.id.menu_settings);
			// Position 3 is the edition entry, which opens the edition chooser.
			click((SettingsScreenActivity) AppTestSupport.follow(), 3);
			Activity chooser = AppTestSupport.follow();
			assertTrue(chooser instanceof SelectedEditionActivity);
			// The Europe option must be pre-checked, since it is the saved edition.
			assertTrue(((RadioButton) chooser.findViewById(R.id.europe_option)).isChecked());
			AppTestSupport.chooseEdition(chooser, R.id.americas_option);
			// Picking another edition goes through the splash to the main screen. The headlines
			// must then hold more than 20 rows, and the first one must be stored with edition 1.
			assertTrue(AppTestSupport.follow() instanceof SplashScreenActivity);
			ListView headlines = (ListView) AppTestSupport.follow().findViewById(R.id.mylist);
			AppTestSupport.waitUntil(() -> headlines.getAdapter() != null && headlines.getAdapter().getCount() > 20);
			News first = (News) headlines.getItemAtPosition(headlines.getHeaderViewsCount());
			assertEquals(1, DatabaseManager.getInstance().getNewsWithId(first.getId()).getEdition());
		} finally {
			server.stop();
			AppTestSupport.settle();
		}
	}

	private static boolean doNotTrack() {
		// Reads doNotTrack from the JsonArchive the push SDK keeps under its service class name;
		// it returns false when the key is absent.
		return new JsonArchive(RuntimeEnvironment.getApplication(), A4SService.class.getName()).getBoolean("doNotTrack", false);
	}

	/** Taps the preference at position, as on the screen. */
	private static void click(SettingsScreenActivity settings, int position) {
		// Passes a null view and id 0, so only the position selects the preference.
		settings.getListView().performItemClick(null, position, 0);
	}

	/** Taps the text preference at position, types the value into its dialog and presses OK. */
	@SuppressWarnings("deprecation")
	private static void enter(SettingsScreenActivity settings, int position, String value) {
		click(settings, position);
		// Must follow the click: the adapter item at the same position is the EditTextPreference
		// whose dialog the click opened, and getDialog is only non-null while that dialog shows.
		EditTextPreference preference = (EditTextPreference) settings.getListView().getAdapter().getItem(position);
		preference.getEditText().setText(value);
		((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs queued main-looper work so the new value is saved before the caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
