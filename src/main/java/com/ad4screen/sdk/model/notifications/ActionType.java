package com.ad4screen.sdk.model.notifications;

/**
 * What a notification does when it is opened.
 */
public class ActionType
{
	public enum Kind
	{
		/** The push-open tracking request is loaded in a webview */
		Webview
	}
}
