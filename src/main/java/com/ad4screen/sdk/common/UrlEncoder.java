package com.ad4screen.sdk.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL and string helpers.
 */
public final class UrlEncoder
{
	private UrlEncoder()
	{
	}

	/**
	 * URL-encodes one query component in UTF-8; null gives an empty string.
	 */
	public static String encode(String value)
	{
		if (value == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported
			return value;
		}
	}

	/**
	 * Joins the parts with the separator; a null array gives an empty string.
	 */
	public static String join(String separator, String... parts)
	{
		StringBuilder builder = new StringBuilder();
		if (parts != null)
		{
			for (int i = 0; i < parts.length; i++)
			{
				if (i > 0)
				{
					builder.append(separator);
				}
				builder.append(parts[i]);
			}
		}
		return builder.toString();
	}

	/**
	 * Appends the encoded parameters to the url's query.
	 */
	public static String buildUrl(Context context, String url, NameValuePair... params)
	{
		StringBuilder builder = new StringBuilder(url);
		if (params != null)
		{
			for (NameValuePair param : params)
			{
				int query = builder.indexOf("?");
				if (query < 0)
				{
					builder.append('?');
				}
				else if (query < builder.length() - 1 && builder.charAt(builder.length() - 1) != '&')
				{
					builder.append('&');
				}
				builder.append(encode(param.name)).append('=').append(encode(param.value));
			}
		}
		return builder.toString();
	}

	/**
	 * @return the number in the text, or the default when the text is null or not a number
	 */
	public static int valueOrDefault(String text, int defaultValue)
	{
		try
		{
			return text == null ? defaultValue : Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * @return the number in the text, or the default when the text is null or not a number
	 */
	public static long valueOrDefault(String text, long defaultValue)
	{
		try
		{
			return text == null ? defaultValue : Long.parseLong(text.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
