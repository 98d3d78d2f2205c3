package com.ad4screen.sdk.service.modules.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ad4screen.sdk.model.notifications.NotificationAction;
import com.ad4screen.sdk.model.notifications.PopupNotification;
import com.ad4screen.sdk.service.modules.push.message.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationBuilderTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void buildsTheNotificationAndThePopupOfAPushMessage()
	{
		Bundle payload = new Bundle();
		payload.putString("a4sid", "msg-1");
		payload.putString("a4scontent", "New article");
		payload.putString("a4sopen", "Read");
		PushMessage message = PushMessage.parse(payload);
		PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_MAIN), PendingIntent.FLAG_IMMUTABLE);

		PushNotificationBuilder.showNotification(context, tap, message);
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(message.notificationId);
		assertEquals("New article", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()), notification.extras.getString(Notification.EXTRA_TITLE));
		assertSame(tap, notification.contentIntent);

		NotificationAction action = new NotificationAction();
		PopupNotification popup = PushNotificationBuilder.buildPopupNotification(context, message, action);
		assertEquals("msg-1", popup.messageId);
		assertEquals("New article", popup.text);
		assertEquals("Close", popup.buttons[0].label);
		assertNull(popup.buttons[0].action);
		assertEquals("Read", popup.buttons[1].label);
		assertSame(action, popup.buttons[1].action);
	}
}
