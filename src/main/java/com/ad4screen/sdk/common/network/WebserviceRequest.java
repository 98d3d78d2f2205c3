package com.ad4screen.sdk.common.network;

import com.ad4screen.sdk.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A web service request: a SOAP message POSTed as text/xml, or a GET when there is no message. The reply
 * body of a successful (2xx) answer goes to {@link #onSuccess(String)}.
 */
public abstract class WebserviceRequest implements Runnable
{
	private static final int TIMEOUT = 30000;

	/**
	 * Prepares the message; false cancels the request.
	 */
	protected boolean buildMessage()
	{
		return true;
	}

	/**
	 * @return the message to POST, or null for a GET
	 */
	protected abstract String getMessage();

	protected abstract String getWebserviceUrl();

	protected abstract void onSuccess(String response);

	/**
	 * Sends the request on the calling thread.
	 */
	@Override
	public void run()
	{
		if (!buildMessage())
		{
			return;
		}
		String url = getWebserviceUrl();
		String message = getMessage();
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (message == null)
			{
				Log.internal("Webservice|GET " + url);
			}
			else
			{
				Log.internal("Webservice|POST " + url + " : " + message);
				byte[] body = message.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status / 100 == 2)
			{
				onSuccess(read(connection.getInputStream()));
			}
			else
			{
				Log.warn("Webservice|" + url + " answered HTTP " + status);
			}
		}
		catch (IOException e)
		{
			Log.error("Webservice|Could not reach " + url, e);
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
		{
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
