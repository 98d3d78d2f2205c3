package com.ad4screen.sdk.model.notifications;

/**
 * A popup showing a message's text with its buttons.
 */
public class PopupNotification
{
	public static class Button
	{
		public String id;
		public String label;
		/** null for a button that only closes the popup */
		public ActionType action;
	}

	public String messageId;
	public String text;
	public Button[] buttons;
}
