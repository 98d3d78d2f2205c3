package com.ad4screen.sdk.common.compat;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.HandlerThread;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.PermissionChecker;

import java.io.File;

/**
 * Fallbacks of {@link CompatSelector} for the oldest Android versions.
 */
final class LegacyCompat
{
	private LegacyCompat()
	{
	}

	/**
	 * Starts the thread with its default priority.
	 * @return false: the compatible initialisation was not available
	 */
	static boolean initHandlerThread(HandlerThread handlerThread)
	{
		handlerThread.start();
		return false;
	}

	static LinearLayout createLinearLayout(Context c)
	{
		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return layout;
	}

	/**
	 * Starts the view animation named animatorName in the application's anim resources.
	 * @return false when there is no such animation
	 */
	static boolean startAnimation(Context c, View animatedView, String animatorName)
	{
		int animationId = c.getResources().getIdentifier(animatorName, "anim", c.getPackageName());
		if (animationId == 0)
		{
			return false;
		}
		animatedView.startAnimation(AnimationUtils.loadAnimation(c, animationId));
		return true;
	}

	/**
	 * Builds a notification without Notification.Builder, with the same defaults and lights as
	 * {@link HoneycombCompat#buildNotification}.
	 */
	@SuppressWarnings("deprecation")
	static Notification buildNotification(Context c, int smallIcon, String tickerText, String text, String title, PendingIntent pi)
	{
		Notification notif = new Notification(smallIcon, tickerText, System.currentTimeMillis());
		notif.contentIntent = pi;
		notif.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notif.defaults = PermissionChecker.hasPermission(c, "android.permission.VIBRATE") ? (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				: Notification.DEFAULT_SOUND;
		notif.ledARGB = Color.WHITE;
		notif.ledOnMS = 1000;
		notif.ledOffMS = 3000;
		try
		{
			// setLatestEventInfo only exists up to API 22, the versions that run this method
			Notification.class.getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class)
					.invoke(notif, c, title, text, pi);
		}
		catch (Exception e)
		{
			Log.warn("Notification|Could not set the notification's title and text");
		}
		return notif;
	}

	/**
	 * @return the application's files directory on the external storage, created if needed
	 */
	static File getFilesDirectory(Context c)
	{
		File directory = new File(Environment.getExternalStorageDirectory(), "Android/data/" + c.getPackageName() + "/files");
		directory.mkdirs();
		return directory;
	}

	/**
	 * Removes the title bar, which older versions show on dialog-like activities.
	 */
	static void setupActivity(Activity activity)
	{
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
