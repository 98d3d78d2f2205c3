/*
 * Drives AdViewerActivity as a user would, typing site, page, format and targeting ids and then
 * pressing display. It shows a banner when spinner entry 0 is selected and an interstitial when
 * entry 1 is selected. It checks the text each ad view shows and the lines logged under the Demo
 * and Sample tags. It also checks that the back key removes the interstitial. A second activity
 * built afterwards must show the last typed values and spinner choice.
 */
package com.smartadserver.android.adviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.smartadserver.android.library.SASInterstitialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdViewerActivityTest {

	@Test
	public void displaysTheChosenAdAndKeepsTheFields() {
		AdViewerActivity activity = Robolectric.buildActivity(AdViewerActivity.class).setup().get();
		type(activity, R.id.siteIdEditText, "51762");
		type(activity, R.id.pageIdEditText, "372731");
		type(activity, R.id.formatIdEditText, "8394");
		type(activity, R.id.targetingEditText, "home");

		display(activity, 0);
		ViewGroup banner = activity.findViewById(R.id.banner);
		// The banner's first child shows the three typed ids on a line below "Ad".
		assertEquals("Ad\nsite 51762, page 372731, format 8394", ((TextView) banner.getChildAt(0)).getText().toString());
		assertLogged("Demo", "Banner loading completed");

		type(activity, R.id.formatIdEditText, "18126");
		display(activity, 1);
		ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
		// The interstitial is added as the last child of the window's decor view, not inside the
		// layout.
		SASInterstitialView interstitial = (SASInterstitialView) window.getChildAt(window.getChildCount() - 1);
		assertEquals("Ad\nsite 51762, page 372731, format 18126", ((TextView) interstitial.getChildAt(0)).getText().toString());
		assertLogged("Sample", "Interstitial loading completed");

		// Releasing the back key must detach the interstitial and log its hidden state.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(interstitial.getParent());
		assertLogged("Sample", "Interstitial MRAID state : HIDDEN");

		// A fresh activity reads back the last values: "18126" because the format changed before
		// the interstitial, and spinner position 1.
		AdViewerActivity reopened = Robolectric.buildActivity(AdViewerActivity.class).setup().get();
		assertEquals("51762", ((EditText) reopened.findViewById(R.id.siteIdEditText)).getText().toString());
		assertEquals("18126", ((EditText) reopened.findViewById(R.id.formatIdEditText)).getText().toString());
		assertEquals("home", ((EditText) reopened.findViewById(R.id.targetingEditText)).getText().toString());
		assertEquals(1, ((Spinner) reopened.findViewById(R.id.bannerTypeSpinner)).getSelectedItemPosition());
	}

	private static void type(AdViewerActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void display(AdViewerActivity activity, int type) {
		((Spinner) activity.findViewById(R.id.bannerTypeSpinner)).setSelection(type);
		// Idling after the selection lets any work it posts run before the click, and the second
		// idle runs what the click posts.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.displayAd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertLogged(String tag, String message) {
		boolean found = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Every logged item for the tag is scanned; found turns true if any message matches
			// exactly.
			found |= item.msg.equals(message);
		}
		// The expected message doubles as the failure text.
		assertTrue(message, found);
	}
}
