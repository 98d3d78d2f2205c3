package com.ad4screen.sdk.common.compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.NameValuePair;
import com.ad4screen.sdk.common.UrlEncoder;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * CompatSelector uses static inner class to define methods with will select the right compatible
 * method regarding the target SDK version.
 * <p>While using static inner classes, those class will be loaded only when called by extern world.
 */
@SuppressLint("InlinedApi")
public final class CompatSelector
{

	/**
	 * Initialize handler thread for current Android OS level
	 */
	public static final class HandlerThreadCompat
	{

		/**
		 * Init the given HandlerThread
		 * @param handlerThread the handlerThread to init
		 * @return if the compatible init HandlerThread was called (may be a smart LegacyCompat)
		 */
		public static boolean initHandlerThread(HandlerThread handlerThread)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			{
				return HandlerThreadHelper.initHandlerThread(handlerThread);
			}
			else
			{
				return LegacyCompat.initHandlerThread(handlerThread);
			}
		}
	}

	/**
	 * Create a new button for current Android OS level
	 */
	public static final class ButtonCompat
	{

		/**
		 * Build a redesigned button on Android Version>=3.0
		 * @param c Context
		 * @return a new compatible button
		 */
		public static Button createButton(Context c)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				return new Button(c, null, android.R.attr.buttonBarButtonStyle);
			}
			else
			{
				Button button = new Button(c);
				button.setMinLines(2);
				return button;
			}
		}
	}

	/**
	 * Create a new LinearLayout for Android Version<3.0, redesigned LinearLayout for Version>=3.0
	 */
	public static final class LinearLayoutCompat
	{

		/**
		 * Build a redesigned LinearLayout on Android Version>=3.0
		 * @param c Context
		 * @return a new compatible LinearLayout
		 */
		public static LinearLayout createLinearLayout(Context c)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				return HoneycombCompat.createLinearLayout(c, null, android.R.attr.buttonBarStyle);
			}
			else
			{
				return LegacyCompat.createLinearLayout(c);
			}
		}
	}

	/**
	 * Animate a view using PropertyAnimation for Android Version>=3.0
	 */
	public static final class AnimatorCompat
	{

		/**
		 * Start Animate button on Android Version>=3.0
		 * @param c Context
		 * @param animatedView full screen view concerned with the animation
		 * @param animatorName the name of the animator in property animation
		 * @return if animation was started
		 */
		public static boolean startAnimation(Context c, View animatedView, String animatorName)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				if(HoneycombCompat.startPropertyAnimation(c, animatedView, animatorName))
				{
					return true;
				}
			}

			return LegacyCompat.startAnimation(c, animatedView, animatorName);
		}
	}

	/**
	 * Build a new notification for current Android OS level
	 */
	public static final class NotificationCompat
	{

		/**
		 * Build a notification
		 * @param c Context
		 * @param smallIcon the resource id of the small icon
		 * @param tickerText the tickerText to use
		 * @param text the contentText to use
		 * @param title the contentTitle to use
		 * @param pi the Pending Intent to open on click
		 * @return a Notification
		 */
		public static Notification buildNotification(Context c, int smallIcon, String tickerText, String text, String title, PendingIntent pi)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					return JellyBeanCompat.buildNotification(c, smallIcon, tickerText, text, title, pi);
				}
				else
				{
					return HoneycombCompat.buildNotification(c, smallIcon, tickerText, text, title, pi);
				}
			}
			else
			{
				return LegacyCompat.buildNotification(c, smallIcon, tickerText, text, title, pi);
			}
		}

	}

	/**
	 * Get information about the build version code for current Android OS level
	 */
	public static final class VersionCodeCompat
	{

		/**
		 * Gets the version code from a package Information
		 * @param packageInformation the package information object to use
		 * @return a long value of version code for Android Version>=9
		 */
		public static long getVersionCode(PackageInfo packageInformation)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				return PackageInfoHelper.getVersionCode(packageInformation);
			}
			else
			{
				return 0;
			}
		}
	}

	/**
	 * WebView settings and requests for current Android OS level
	 */
	public static final class WebViewCompat
	{

		/**
		 * Set ZoomControls support
		 * @param webView the webview to config
		 * @param support support yes or no
		 */
		public static void enableBuiltInZoom(WebView webView, boolean support)
		{
			// Zoom support
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
			{
				WebViewZoomHelper.setBuiltInZoomControls(webView, support);
			}
		}

		/**
		 * Set ZoomControls visibility
		 * @param webView the webview to config
		 * @param visible visibility yes or no
		 */
		public static void enableDisplayZoomControls(WebView webView, boolean visible)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				HoneycombCompat.setZoomControlsVisible(webView, visible);
			}
		}

		/**
		 * Configure the initial scale of the webview
		 * @param webView the webview to config
		 * @param support support wide view yes or no
		 */
		public static void setInitialScaleCompat(WebView webView, boolean support)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
			{
				WebViewZoomHelper.setUseWideViewPort(webView, support);
			}
			else
			{
				webView.setInitialScale(1);
			}
		}

		/**
		 * Start a new GET or POST request using the Url as a real request
		 * @param webView the webView to launch the request
		 * @param requestUrl the requestUrl to send
		 * @param requestBodyProvider the body provider for request body
		 * @param params parameters
		 */
		public static void postRequest(WebView webView, String requestUrl, RequestBodyProvider requestBodyProvider, NameValuePair... params)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			{
				// POST request only available on Android Version>=2.0
				String body = requestBodyProvider.buildBody(params);
				if(body != null)
				{
					try
					{
						Log.internal("Starting web POST request @ " + requestUrl + " with BODY : " + body);
						HandlerThreadHelper.postUrl(webView, requestUrl, body.getBytes("UTF8"));
						return;
					}
					catch(UnsupportedEncodingException uex)
					{
						Log.warn("Error while encoding BODY for request @ " + requestUrl);
					}
				}
			}
			getRequest(webView, requestUrl, params);
		}

		/**
		 * Launch a GET request
		 * <br/>The url can't be null when calling this method
		 * @param webView the webView to launch the request
		 * @param url the url to load
		 * @param params parameters
		 */
		public static void getRequest(WebView webView, String url, NameValuePair... params)
		{
			StringBuilder uri = new StringBuilder(url);

			if(params != null && params.length > 0)
			{
				if(!url.endsWith("?"))
				{
					uri.append('?');
				}
				uri.append(UrlEncoder.encode(params[0].name)).append('=').append(UrlEncoder.encode(params[0].value));
				for(int i = 1; i < params.length; i++)
				{
					uri.append('&').append(UrlEncoder.encode(params[i].name)).append('=').append(UrlEncoder.encode(params[i].value));
				}
			}
			Log.internal("Starting web GET request @ " + uri.toString());
			webView.loadUrl(uri.toString());
		}

		/**
		 * WebViewCompat request body provider
		 */
		public interface RequestBodyProvider
		{
			/**
			 * Construct body using parameters
			 * @param params parameters for body
			 * @return the String body
			 */
			public String buildBody(NameValuePair... params);
		}

	}

	/**
	 * Allows access to external directories available on 2.2.
	 */
	public static final class ExternalFilesCompat
	{

		/**
		 * returns the directory available in external world
		 * @param c Context
		 * @return an instance of the Files external directory
		 */
		public static File getFilesDirectory(Context c)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				return ExternalFilesHelper.getExternalFilesDir(c);
			}
			else
			{
				return LegacyCompat.getFilesDirectory(c);
			}
		}
	}

	/**
	 * Activity init compatibility
	 */
	public static final class ActivityCompat
	{

		/**
		 * Set up the given activity on Android Version<3.0
		 * @param activity Activity
		 */
		public static void setupActivity(Activity activity)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				// Not needed from Honeycomb on
				LegacyCompat.setupActivity(activity);
			}
		}
	}
}
