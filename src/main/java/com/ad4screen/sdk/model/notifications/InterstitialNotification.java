package com.ad4screen.sdk.model.notifications;

/**
 * A full-screen notification showing an image from a template.
 */
public class InterstitialNotification
{
	public static class Template
	{
		public String templateId;
		public String imageUrl;
	}

	public String messageId;
	public String text;
	public final Template template = new Template();
}
