/*
 * Checks DiagnosticActivity's screen and buttons. The test reads the title, device and IMEI lines,
 * and uses the two toggle buttons to turn JLogger and file logging on while watching their labels
 * change. It then presses the info and logs buttons and inspects the intents they send. The @After
 * method switches logging off again, because JLogger's flags are static.
 */
package framework.androidapp.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import framework.androidapp.Log.JLogger;
import framework.androidapp.R;
import framework.androidapp.Utils.FileUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticActivityTest {

	@After
	public void stopLogging() {
		JLogger.enableFileLogging(false);
		JLogger.enableLog(false);
	}

	private static String text(DiagnosticActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent sent(DiagnosticActivity activity) {
		// Each call takes the next started activity, so it must be called once after each click,
		// in order.
		return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void showsTheDeviceAndItsButtonsToggleLoggingAndSend() {
		// Logging starts off here, so the first label offers to enable it.
		JLogger.init(false, RuntimeEnvironment.getApplication());
		DiagnosticActivity activity = Robolectric.buildActivity(DiagnosticActivity.class).setup().get();
		assertEquals("Confectionery News", text(activity, R.id.text_view_title));
		assertEquals("Model: " + Build.MANUFACTURER + " " + Build.MODEL, text(activity, R.id.text_view_phone_model));
		assertEquals("API Level: " + Build.VERSION.SDK_INT, text(activity, R.id.text_view_android_version));
		// No phone-state permission is granted here, so the IMEI line shows the permission
		// message.
		assertEquals("IMEI: PERMISSION REQUIRED", text(activity, R.id.text_view_imei));
		assertEquals("Enable Jlogger", text(activity, R.id.text_view_enable_jlogger));

		activity.findViewById(R.id.btnEnableJLogger).performClick();
		activity.findViewById(R.id.btnEnableFileLogging).performClick();
		assertTrue(JLogger.isLogEnabled() && JLogger.isFileLoggingEnabled());
		assertEquals("Disable Jlogger", text(activity, R.id.text_view_enable_jlogger));
		assertEquals("Disable File Logging", text(activity, R.id.text_view_enable_file_logging));

		activity.findViewById(R.id.btnInfos).performClick();
		// The shared device info text ends with the same IMEI line as the screen.
		assertTrue(sent(activity).getStringExtra(Intent.EXTRA_TEXT).endsWith("\nIMEI: PERMISSION REQUIRED"));
		activity.findViewById(R.id.btnLogs).performClick();
		// The logs button attaches logs.txt from the logs directory.
		assertEquals(Uri.fromFile(new File(FileUtils.getLogsDirectory(activity), "logs.txt")),
				sent(activity).getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
