package com.ad4screen.sdk.service.modules.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ad4screen.sdk.R;
import com.ad4screen.sdk.model.notifications.ActionType;
import com.ad4screen.sdk.model.notifications.InterstitialNotification;
import com.ad4screen.sdk.model.notifications.PopupNotification;
import com.ad4screen.sdk.common.Utils;
import com.ad4screen.sdk.common.compat.CompatSelector;
import com.ad4screen.sdk.service.modules.push.message.PushMessage;

/**
 * Displays push notifications and builds the popup and interstitial notifications of a {@link PushMessage}.
 */
public final class PushNotificationBuilder
{

	/**
	 * Displays a notification for the given {@link PushMessage}.
	 * @param context {@link Context} required to display the notification.
	 * @param intent The {@link PendingIntent} attached to the notification.
	 * @param message A {@link PushMessage} containing the notification information.
	 */
	public static void showNotification(Context context, PendingIntent intent, PushMessage message)
	{
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int smallIcon = Utils.getSmallIcon(context);
		Notification notification = CompatSelector.NotificationCompat.buildNotification(context, smallIcon, message.text, message.text, Utils.getAppName(context), intent);
		// Reusing a notificationId replaces the earlier notification with that ID instead of
		// adding a new one.
		notificationManager.notify(message.notificationId, notification);
	}

	/**
	 * Creates an {@link PopupNotification} from the given {@link PushMessage}, with a dismiss button and an open button
	 * bound to the given action.
	 *
	 * @param context {@link Context} required
	 * @param notification The received {@link PushMessage}
	 * @param action Action build from the {@link PushMessage}
	 * @return The {@link PopupNotification} created
	 */
	public static PopupNotification buildPopupNotification(Context context, final PushMessage notification, final ActionType action)
	{

		// Only messageId, text and the two buttons are filled in.
		PopupNotification popup = new PopupNotification();

		popup.messageId = notification.messageId;
		popup.text = notification.text;

		// Button 0 only dismisses and carries no action; button 1 opens and gets the given action.
		popup.buttons = new PopupNotification.Button[2];

		popup.buttons[0] = new PopupNotification.Button();
		// Button IDs match their array indexes.
		popup.buttons[0].id = "0";
		// Labels from the message win; the SDK strings are the fallback when they are null.
		if (notification.dismissLabel == null)
		{
			popup.buttons[0].label = context.getString(R.string.a4s_popup_dismiss);
		}
		else
		{
			popup.buttons[0].label = notification.dismissLabel;
		}

		popup.buttons[1] = new PopupNotification.Button();
		popup.buttons[1].id = "1";
		if (notification.openLabel == null)
		{
			popup.buttons[1].label = context.getString(R.string.a4s_popup_open);
		}
		else
		{
			popup.buttons[1].label = notification.openLabel;
		}
		popup.buttons[1].action = action;

		return popup;
	}

	/**
	 * Creates the {@link InterstitialNotification} from information in the {@link PushMessage}.
	 * @param context {@link Context} required
	 * @param notification The received {@link PushMessage}
	 * @return the {@link InterstitialNotification} created,{@code null} if the {@link PushMessage} does not contain image.
	 */
	public static InterstitialNotification buildInterstitial(Context context, PushMessage notification)
	{
		// Stays null when the message has no interstitial image, so callers must handle a null
		// result.
		InterstitialNotification a4sNotification = null;

		if (notification.interstitialImage != null)
		{
			a4sNotification = new InterstitialNotification();

			a4sNotification.messageId = notification.messageId;
			a4sNotification.text = notification.interstitialText;

			a4sNotification.template.imageUrl = notification.interstitialImage;
			// The template ID is fixed; only the image URL and text come from the message.
			a4sNotification.template.templateId = "com_ad4screen_sdk_template_interstitial";
		}

		return a4sNotification;
	}

}
