package com.ad4screen.sdk.common.compat;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.PermissionChecker;

/**
 * HoneycombCompat is the one and only class for Honeycomb only methods
 * <p>/!\ THIS CLASS SHOULD NOT BE USED DIRECTLY OUTSIDE COMMON.COMPAT PACKAGE /!\
 * <p>To use methods, use the {@link CompatSelector} class.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class HoneycombCompat
{

	/**
	 * Build a notification using the Honeycomb {@link Notification.Builder}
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

		return notifBuilder.getNotification();
	}

	/**
	 * Set ZoomControls visibility
	 * @param webView webView to change
	 * @param visible visibility
	 */
	public static void setZoomControlsVisible(WebView webView, boolean visible)
	{
		webView.getSettings().setDisplayZoomControls(visible);
	}

	/**
	 * Start a property animation
	 * @param c Context
	 * @param animatedView the view to animate
	 * @param animatorName the name of the animation in resource animator
	 * @return false if the property was not found and animation not started
	 */
	public static boolean startPropertyAnimation(Context c, View animatedView, String animatorName)
	{
		try
		{
			String packageName = c.getPackageName();
			int animatorId = c.getResources().getIdentifier(animatorName, "animator", packageName);

			if(animatorId != 0)
			{
				android.animation.Animator animator = android.animation.AnimatorInflater.loadAnimator(c, animatorId);
				animator.setTarget(animatedView);
				animator.start();
				return true;
			}
		}
		catch(Exception e)
		{
			Log.warn("Animation|Could not use Property Animation : " + animatorName);
		}

		return false;
	}

	/**
	 * Create a new {@link LinearLayout}
	 * @param c Context
	 * @param attrs attributes set
	 * @param defStyle default style
	 * @return the LinearLayout created
	 */
	public static LinearLayout createLinearLayout(Context c, AttributeSet attrs, int defStyle)
	{
		return new LinearLayout(c, attrs, defStyle);
	}
}
