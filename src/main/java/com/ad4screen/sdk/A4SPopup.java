package com.ad4screen.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad4screen.sdk.common.compat.CompatSelector;
import com.ad4screen.sdk.model.notifications.NotificationAction;
import com.ad4screen.sdk.model.notifications.PopupNotification;

/**
 * Shows a popup notification: its text and a row of its buttons. A button with an action starts it and removes
 * the notification the popup came with; every button closes the popup.
 */
public class A4SPopup extends Activity
{
	private static final String EXTRA_TEXT = "com.ad4screen.sdk.extra.POPUP_TEXT";
	private static final String EXTRA_LABELS = "com.ad4screen.sdk.extra.POPUP_LABELS";
	private static final String EXTRA_ACTION = "com.ad4screen.sdk.extra.POPUP_ACTION_";
	private static final String EXTRA_NOTIFICATION_ID = "com.ad4screen.sdk.extra.NOTIFICATION_ID";

	/**
	 * @param type the kind of popup; push notifications' popups are 2, the only kind shown here
	 * @param notificationId the id of the notification shown with the popup
	 * @return the intent that shows the popup
	 */
	public static Intent build(Context context, int type, PopupNotification popup, int notificationId)
	{
		Intent intent = new Intent(context, A4SPopup.class);
		intent.putExtra(EXTRA_TEXT, popup.text);
		intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
		String[] labels = new String[popup.buttons.length];
		for (int i = 0; i < labels.length; i++)
		{
			labels[i] = popup.buttons[i].label;
			if (popup.buttons[i].action instanceof NotificationAction)
			{
				intent.putExtra(EXTRA_ACTION + i, ((NotificationAction) popup.buttons[i].action).intent);
			}
		}
		intent.putExtra(EXTRA_LABELS, labels);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		CompatSelector.ActivityCompat.setupActivity(this);
		super.onCreate(savedInstanceState);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra(EXTRA_TEXT));
		content.addView(text);
		LinearLayout buttons = CompatSelector.LinearLayoutCompat.createLinearLayout(this);
		String[] labels = getIntent().getStringArrayExtra(EXTRA_LABELS);
		for (int i = 0; i < labels.length; i++)
		{
			final Intent action = getIntent().getParcelableExtra(EXTRA_ACTION + i);
			Button button = CompatSelector.ButtonCompat.createButton(this);
			button.setText(labels[i]);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (action != null)
					{
						((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra(EXTRA_NOTIFICATION_ID, 0));
						startActivity(action);
					}
					finish();
				}
			});
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		content.addView(buttons);
		setContentView(content);
	}
}
