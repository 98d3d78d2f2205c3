package com.ad4screen.sdk;

/**
 * Logging facade of the SDK. Messages follow the pattern "Module|text" and all go to the "A4S" tag;
 * internal is the most verbose level, used for request bodies and URLs.
 */
public final class Log
{
	private static final String TAG = "A4S";

	private Log()
	{
	}

	public static void internal(String message)
	{
		android.util.Log.v(TAG, message);
	}

	public static void internal(String message, Throwable throwable)
	{
		android.util.Log.v(TAG, message, throwable);
	}

	public static void debug(String message)
	{
		android.util.Log.d(TAG, message);
	}

	public static void info(String message)
	{
		android.util.Log.i(TAG, message);
	}

	public static void warn(String message)
	{
		android.util.Log.w(TAG, message);
	}

	public static void error(String message)
	{
		android.util.Log.e(TAG, message);
	}

	public static void error(String message, Throwable throwable)
	{
		android.util.Log.e(TAG, message, throwable);
	}
}
