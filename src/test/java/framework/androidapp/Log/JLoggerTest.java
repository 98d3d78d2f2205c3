/*
 * Checks JLogger's logcat output, its log file and its mail intent. Before each test it
 * initialises JLogger and TimeUtils with the application and turns file logging on. After each
 * test it turns file and log output off, because JLogger keeps these flags statically across
 * tests. The second test puts a folder where the log file belongs so that writes fail.
 */
package framework.androidapp.Log;

import static framework.androidapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import framework.androidapp.Utils.FileUtils;
import framework.androidapp.Utils.TimeUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JLoggerTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void startLogging() {
		JLogger.init(true, mApp);
		TimeUtils.init(mApp);
		JLogger.enableFileLogging(true);
	}

	@After
	public void stopLogging() {
		JLogger.enableFileLogging(false);
		JLogger.enableLog(false);
	}

	@Test
	public void logsToLogcatAndFileAndMailsTheFile() throws Exception {
		File log = new File(FileUtils.getLogsDirectory(mApp), JLogger.getsLoggerFileName());

		JLogger.i("Tag", "first");
		JLogger.w("Tag", "second");
		// The file is written off the test thread, so this waits until the second line has reached
		// disk.
		waitUntil(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("second"));

		assertEquals(2, ShadowLog.getLogsForTag("Tag").size());
		// Each entry starts with a bracketed date and time with a comma between them, then the tag
		// and " - "; the match expects a blank line after each message.
		String line = "\\[\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d:\\d\\d\\] Tag - ";
		assertTrue(new String(Files.readAllBytes(log.toPath())).matches(line + "first\n\n" + line + "second\n\n"));

		JLogger.sendLogsByEmail();
		// The started intent carries the real send intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(mApp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The send intent attaches the log file itself as its stream.
		assertEquals(Uri.fromFile(log), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aFailedFileWriteIsLoggedOnce() throws Exception {
		// A folder in the log file's place makes every write fail.
		assertTrue(new File(FileUtils.getLogsDirectory(mApp), JLogger.getsLoggerFileName()).mkdirs());

		JLogger.i("Tag", "lost");
		// Waits for JLogger's own error report about the failed write.
		waitUntil(() -> !ShadowLog.getLogsForTag("JLogger").isEmpty());
		// The pause and the idle give a second report time to appear, so the count of 1 shows the
		// failure is reported only once.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("JLogger").size());
	}
}
