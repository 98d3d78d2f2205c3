package com.ad4screen.sdk.service.modules.push.message;

import android.os.Bundle;

import com.ad4screen.sdk.model.notifications.ActionType;

/**
 * The SDK's part of a push payload. Its keys, all with text values:
 * <ul>
 * <li>a4sid: the message id (required: a payload without it is not an SDK message);</li>
 * <li>a4scontent: the text;</li>
 * <li>a4sforeground, a4spopup ("1" or "true"): show it while the application is in the foreground, and in a
 * popup;</li>
 * <li>a4saction: the {@link ActionType.Kind} name of the open action;</li>
 * <li>a4sdismiss, a4sopen: the popup's button labels;</li>
 * <li>a4simage, a4simagetext: the interstitial's image URL and text.</li>
 * </ul>
 */
public class PushMessage
{
	public String messageId;
	public String text;
	/** The notification's id, the same for each delivery of a message */
	public int notificationId;
	public boolean showInForeground;
	public boolean showPopup;
	public ActionType.Kind actionType;
	public String dismissLabel;
	public String openLabel;
	public String interstitialImage;
	public String interstitialText;

	/**
	 * @return the message, or null when the payload is null or not an SDK message
	 */
	public static PushMessage parse(Bundle payload)
	{
		if (payload == null || payload.getString("a4sid") == null)
		{
			return null;
		}
		PushMessage message = new PushMessage();
		message.messageId = payload.getString("a4sid");
		message.text = payload.getString("a4scontent");
		message.notificationId = message.messageId.hashCode();
		message.showInForeground = isSet(payload.getString("a4sforeground"));
		message.showPopup = isSet(payload.getString("a4spopup"));
		String action = payload.getString("a4saction");
		for (ActionType.Kind kind : ActionType.Kind.values())
		{
			if (kind.name().equals(action))
			{
				message.actionType = kind;
			}
		}
		message.dismissLabel = payload.getString("a4sdismiss");
		message.openLabel = payload.getString("a4sopen");
		message.interstitialImage = payload.getString("a4simage");
		message.interstitialText = payload.getString("a4simagetext");
		return message;
	}

	private static boolean isSet(String flag)
	{
		return "1".equals(flag) || "true".equalsIgnoreCase(flag);
	}
}
