package com.ad4screen.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * Application helpers: launch intent, restricted broadcasts, clock, icon and name.
 */
public final class Utils
{
	private Utils()
	{
	}

	/**
	 * @return the launcher activity's intent as an {@link Intent#URI_INTENT_SCHEME} string, or null when the
	 *         application has no launcher activity
	 */
	public static String getLaunchUri(Context context)
	{
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return launch == null ? null : launch.toUri(Intent.URI_INTENT_SCHEME);
	}

	/**
	 * Sends the broadcast to the receivers holding the application's A4S_SEND permission only.
	 */
	public static void sendBroadcast(Context context, Intent intent)
	{
		context.sendBroadcast(intent, context.getPackageName() + ".permission.A4S_SEND");
	}

	/**
	 * @return the current time in milliseconds
	 */
	public static long getTimestamp()
	{
		return System.currentTimeMillis();
	}

	/**
	 * @return the application's icon, or the platform's default application icon when it has none
	 */
	public static int getSmallIcon(Context context)
	{
		int icon = context.getApplicationInfo().icon;
		return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
	}

	public static String getAppName(Context context)
	{
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
