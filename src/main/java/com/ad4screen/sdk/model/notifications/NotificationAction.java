package com.ad4screen.sdk.model.notifications;

import android.content.Intent;

/**
 * An action that starts an intent.
 */
public class NotificationAction extends ActionType
{
	public Intent intent;
}
