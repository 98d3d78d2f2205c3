package com.ad4screen.sdk.config;

import android.content.Context;

import com.ad4screen.sdk.R;
import com.ad4screen.sdk.common.Utils;
import com.ad4screen.sdk.common.persistence.JsonArchive;

/**
 * The back end's web services: their URLs, the interruptions the server sets and their last successes.
 */
public final class WebServices
{
	/**
	 * System property that replaces the a4s_service_url setting, e.g. to point the SDK at a local back end.
	 */
	public static final String URL_PROPERTY = "a4s.serviceUrl";

	public enum Service
	{
		TrackingWebview, EventWebservice, ServiceInterruptionWebservice, PushTokenWebservice, UpdateUserPreferencesWebservice, UpdateLocationWebservice, PushTrackingWebservice;

		/**
		 * @return the service with this name, or null when there is none
		 */
		public static Service fromName(String name)
		{
			for (Service service : values())
			{
				if (service.name().equals(name))
				{
					return service;
				}
			}
			return null;
		}
	}

	private static WebServices instance;

	private final Context context;

	private final JsonArchive archive;

	private WebServices(Context context)
	{
		this.context = context;
		this.archive = new JsonArchive(context, WebServices.class.getName());
	}

	public static synchronized WebServices getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new WebServices(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * @return the tracking webview's URL as set by the tracker, or the service's name after the base URL
	 */
	public String getUrl(Service service)
	{
		if (service == Service.TrackingWebview)
		{
			return SdkConfig.getInstance(context).webviewUrl;
		}
		return System.getProperty(URL_PROPERTY, context.getString(R.string.a4s_service_url)) + service.name();
	}

	/**
	 * @return false until the interruption date (in milliseconds) the server set for the service
	 */
	public boolean isServiceAvailable(Service service)
	{
		return Utils.getTimestamp() >= archive.getLong(service + ".date", 0L);
	}

	/**
	 * @return true once the frequency (in seconds) the server set for the service has passed since its last
	 *         success
	 */
	public boolean isUpdateRequired(Service service)
	{
		return Utils.getTimestamp() - archive.getLong(service + ".success", 0L) >= archive.getInt(service + ".frequency", 0) * 1000L;
	}

	public void markSuccess(Service service)
	{
		archive.put(service + ".success", Utils.getTimestamp());
	}

	public void setFrequency(Service service, int frequency)
	{
		archive.put(service + ".frequency", frequency);
	}

	public void setDate(Service service, long date)
	{
		archive.put(service + ".date", date);
	}
}
