package com.ad4screen.sdk.analytics;

/**
 * A lead: a label and its value, written to JSON by its public fields.
 */
public class Lead
{
	public final String label;
	public final String value;

	public Lead(String label, String value)
	{
		this.label = label;
		this.value = value;
	}
}
