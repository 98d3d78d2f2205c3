package com.ad4screen.sdk.service.modules.preferences;

import android.os.Bundle;

import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.common.NameValuePair;
import com.ad4screen.sdk.common.UrlEncoder;
import com.ad4screen.sdk.common.web.WebPageView;
import com.ad4screen.sdk.common.network.WebserviceRequest;

/**
 * Runs webservice requests within the {@link A4SService} context.
 */
public final class ServiceRequests
{
	/**
	 * Runs the update user request on a given service, then flushes the service's tracker.
	 * @param serviceContext {@link A4SService.ServiceContext} on which to run the request.
	 * @param values {@link Bundle} containing all values to send.
	 */
	public static void updateUserPreferences(A4SService.ServiceContext serviceContext, Bundle values)
	{
		// Checked here so that neither the request nor the tracker flush happens without a
		// sharedId.
		if (SdkConfig.getInstance(serviceContext.getContext()).sharedId == null)
		{
			Log.warn("SharedId is not defined, cannot update user preferences");
		}
		else
		{
			// run() is called directly, so the request completes on the calling thread before the
			// flush below.
			new UpdateUserPreferencesRequest(serviceContext.getContext(), values).run();
			serviceContext.getTracker().flush();
		}
	}

	/**
	 * Sends a request asynchronously through the service.
	 * @param serviceContext The {@link A4SService.ServiceContext} to send the request with.
	 * @param url url to send.
	 * @param params parameters to add to the url.
	 */
	public static void sendRequestAsync(final A4SService.ServiceContext serviceContext, final String url, final NameValuePair... params)
	{
		serviceContext.execute(new WebserviceRequest(){

			@Override
			protected String getMessage() { return null; }

			@Override
			protected String getWebserviceUrl()
			{
				// The URL is built when the executed request asks for it, not when this method is
				// called.
				return UrlEncoder.buildUrl(serviceContext.getContext(), url, params);
			}

			// The response is ignored; only sending the request matters.
			@Override
			protected void onSuccess(String response) { }

		});
	}

	/**
	 * Sends a request synchronously.
	 * @param serviceContext The {@link A4SService.ServiceContext} of the calling service.
	 * @param url url to send.
	 * @param params parameters to add to the url.
	 */
	public static void sendRequest(final A4SService.ServiceContext serviceContext, final String url, final NameValuePair... params)
	{
		// Runs on the calling thread and returns once the page request has run.
		new WebPageView(serviceContext.getContext(), UrlEncoder.buildUrl(serviceContext.getContext(), url, params)).run();
	}
}
