package com.ad4screen.sdk.common;

/**
 * A request parameter: a name and its value.
 */
public class NameValuePair
{
	public final String name;

	public final String value;

	public NameValuePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}
