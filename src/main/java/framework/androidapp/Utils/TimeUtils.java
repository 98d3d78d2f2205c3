package framework.androidapp.Utils;

import android.content.Context;

import framework.androidapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current date and hour as text, for the log lines. Safe to call from any thread, before or after
 * init.
 */
public final class TimeUtils {

	private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
	private static final String HOUR_PATTERN = "HH:mm:ss";

	/** The app's date pattern (R.string.date) once init has run. */
	private static volatile String sDatePattern = DEFAULT_DATE_PATTERN;

	private TimeUtils() {
		throw new UnsupportedOperationException("This class should not be instanciated");
	}

	public static void init(Context context) {
		sDatePattern = context.getApplicationContext().getString(R.string.date);
	}

	public static String getCurrentDate() {
		return format(sDatePattern);
	}

	public static String getCurrentHour() {
		return format(HOUR_PATTERN);
	}

	private static String format(String pattern) {
		// A new formatter each time, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
