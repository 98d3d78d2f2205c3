package com.ad4screen.sdk.common.compat;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.ad4screen.sdk.common.PermissionChecker;

/**
 * JellyBeanCompat is the one and only class for JellyBean only methods
 * <p>/!\ THIS CLASS SHOULD NOT BE USED DIRECTLY OUTSIDE COMMON.COMPAT PACKAGE /!\
 * <p>To use methods, use the {@link CompatSelector} class.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class JellyBeanCompat
{

	/**
	 * Uses newer {@link Notification.Builder}
	 * @param c Context
	 * @param smallIcon the resource id of the small icon
	 * @param tickerText the tickerText to use
	 * @param text the contentText to use
	 * @param title the contentTitle to use
	 * @param pi the Pending Intent to open on click
	 * @return the compatible built notification
	 */
	public static Notification buildNotification(Context c, int smallIcon, String tickerText, String text, String title, PendingIntent pi)
	{
		Notification.Builder notifBuilder = new Notification.Builder(c);
		notifBuilder
		.setAutoCancel(true)
		.setSmallIcon(smallIcon)
		.setTicker(tickerText)
		.setContentTitle(title)
		.setContentText(text)
		.setContentIntent(pi)
		.setDefaults(PermissionChecker.hasPermission(c, "android.permission.VIBRATE") ?
				(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				: (Notification.DEFAULT_SOUND))
		.setLights(Color.WHITE, 1000, 3000)
		.setNumber(0);

		return notifBuilder.build();
	}
}
