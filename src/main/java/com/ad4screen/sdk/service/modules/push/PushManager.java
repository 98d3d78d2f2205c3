package com.ad4screen.sdk.service.modules.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.ad4screen.sdk.A4SPopup;
import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.model.notifications.ActionType;
import com.ad4screen.sdk.model.notifications.NotificationAction;
import com.ad4screen.sdk.config.WebServices;
import com.ad4screen.sdk.core.EventBus;
import com.ad4screen.sdk.core.GeolocationManager;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.core.SessionManager;
import com.ad4screen.sdk.common.NameValuePair;
import com.ad4screen.sdk.common.Utils;
import com.ad4screen.sdk.common.UrlEncoder;
import com.ad4screen.sdk.common.persistence.JsonArchive;
import com.ad4screen.sdk.service.modules.preferences.ServiceRequests;
import com.ad4screen.sdk.service.modules.push.message.PushMessage;
import com.ad4screen.sdk.service.modules.tracking.Tracker;

/**
 * Main Push SDK component, managing GCM token registration, message display and opened push tracking.<br/>
 * Listens to the sharedId, new session and geolocation change events.
 */
public final class PushManager
{
	private final A4SService.ServiceContext service;
	private final JsonArchive preferences;
	/**
	 * Backoff in milliseconds before a retry: 3000 at first and again on a new registration ID or on
	 * unregistration, doubled on each SERVICE_NOT_AVAILABLE error, capped at 3600000 (one hour).
	 */
	private long retryDelay = 3000;

	private final Tracker.WebviewTrackedListener sharedIdListener = new Tracker.WebviewTrackedListener()
	{
		@Override
		public void onWebviewTracked()
		{
			Log.debug("Push|Received sharedId, starting session");
			startSession();
		}
	};

	private final SessionManager.NewSessionListener newSessionListener = new SessionManager.NewSessionListener()
	{
		@Override
		public void onNewSession()
		{
			Log.debug("Push|New session, reset token upload status");
			startSession();
		}
	};

	private final GeolocationManager.GeolocationListener geolocationListener = new GeolocationManager.GeolocationListener(){
		@Override
		public void onGeolocationChanged()
		{
			Log.debug("Push|Geolocation changed, updating quillet geolocation");
			updateGeolocation();
		}
	};



	/**
	 * Creates a new PushManager instance with his associated {@link A4SService.ServiceContext}.
	 * @param service The {@link A4SService.ServiceContext} associated with this the PushManager instance
	 */
	public PushManager(A4SService.ServiceContext service)
	{
		super();
		this.service = service;

		// Holds the token, isTokenUploaded, isEnabled and lastGeolocationUpdate entries used
		// below.
		this.preferences = new JsonArchive(service.getContext(), "com.ad4screen.sdk.service.modules.push.PushNotification");

		EventBus.getInstance().register(GeolocationManager.GeolocationChangedEvent.class, this.geolocationListener);
		EventBus.getInstance().register(SessionManager.NewSessionEvent.class, this.newSessionListener);

		// The sharedId listener is needed only when no sharedId exists yet; its arrival then
		// starts the push session.
		if (SdkConfig.getInstance(this.service.getContext()).sharedId == null)
		{
			EventBus.getInstance().register(Tracker.WebviewTrackedEvent.class, this.sharedIdListener);
		}
	}

	/**
	 * Handles a token status update.<br/>
	 * According to the information in {@link Bundle}, the following actions are made :<br/>
	 * <ul>
	 *     <li><b>registration_id found</b> : a new token is stored in its associated {@link JsonArchive} and uploaded.</li>
	 *     <li><b>unregistered found</b> : the token is removed from the associated {@link JsonArchive}</li>
	 *     <li><b>error found</b> : on SERVICE_NOT_AVAILABLE the registration or unregistration is posted again after the backoff delay, other errors are only logged.</li>
	 * </ul>
	 * @param extras A {@link Bundle} containing the information to process.
	 */
	public void handleRegistration(final Bundle extras)
	{
		String registrationId = extras.getString("registration_id");
		// Read before any update, so the retry below knows whether a token was stored when the
		// error arrived.
		final String token = this.preferences.getString("token", null);
		Log.debug("Push|Handling GCM registration status update");

		if (registrationId != null)
		{
			Log.debug("Push|GCM registration ID found");
			// An unchanged ID keeps the stored upload status, so the upload is not repeated.
			if (token != null && registrationId.equals(token))
			{
				Log.debug("Push|GCM registration ID unchanged, skipping upload to Quillet");
				return;
			}
			else
			{
				this.retryDelay = 3000;
				this.preferences.put("token",registrationId);
				// Cleared before uploading; if the upload never confirms, registerGcm() sees the
				// token as not uploaded and uploads it again.
				this.preferences.put("isTokenUploaded",false);
				uploadToken(this.service.getContext(), registrationId);
			}
			return;
		}

		String unregistered = extras.getString("unregistered");
		if (extras.getString("unregistered") != null)
		{
			Log.debug("Push|GCM unregistered with message : " + unregistered);
			this.retryDelay = 3000;
			// Removing the token lets the next registerGcm() or setEnabled(true) register again.
			this.preferences.remove("token");
			return;
		}

		String error = extras.getString("error");
		Log.error("Push|GCM registration failed with error: " + error);

		if ("SERVICE_NOT_AVAILABLE".equals(error))
		{
			// With the 3000 start, the delay goes 6000, 12000, 24000 and so on until the cap
			// below.
			this.retryDelay *= 2;

			if (this.retryDelay > 3600000L)
			{
				this.retryDelay = 3600000L;
			}

			this.service.postDelayed(new Runnable(){

                public void run()
                {
                    // No stored token means the failed operation was a registration; otherwise it
                    // was an unregistration.
                    if (null == token)
                    {
                        registerGcm(PushManager.this.service.getContext());
                    }
                    else
                    {
                        unregisterGcm(PushManager.this.service.getContext());
                    }
                }

            }, this.retryDelay);
		}
		else
		{
			Log.error("Push|GCM unrecoverable error for this session");
		}
	}

	/**
	 * Processes a GCM message, displaying the corresponding push notification and, when requested, a popup,
	 * then broadcasts that the push was displayed.<br/>
	 * The message is skipped when notifications are disabled, when no content is provided, when it can't be parsed
	 * or when the application is in foreground and the message is not meant to be shown there.
	 *
	 * @param bundle A {@link Bundle} containing the payload of the message received through GCM.
	 */
	public void handleMessage(Bundle bundle)
	{
		if (!isEnabled())
		{
			Log.debug("Push|Received a GCM message, but notifications were explicitely disabled, skipping...");
			return;
		}

		if (bundle == null)
		{
			Log.warn("Push|Received a GCM message, but no content was provided.");
			return;
		}

		PushMessage message =  PushMessage.parse(bundle);
		if (message == null)
		{
			Log.debug("Push|Received GCM message but no Quillet parameters were found, skipping...");
			return;
		}

		// While the application is in foreground, a message is shown only when it asks for it.
		if (!message.showInForeground && SessionManager.getInstance(this.service.getContext()).isInForeground())
		{
			Log.debug("Push|Received GCM message but application was in foreground, skipping...");
		}
		else
		{
			Log.debug("Push|GCM message received from Quillet, displaying notification...");
			try
			{
				Intent pushIntent = Intent.parseUri(Utils.getLaunchUri(this.service.getContext()),Intent.URI_INTENT_SCHEME);
				// NEW_TASK is needed to start an activity from the service context; SINGLE_TOP
				// reuses the activity already on top.
				pushIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				pushIntent.putExtra("com.ad4screen.sdk.extra.GCM_PAYLOAD", bundle);
				// notificationId is the request code, so each notification gets its own
				// PendingIntent; PendingIntents differing only in extras would otherwise be the
				// same one. FLAG_UPDATE_CURRENT replaces the extras of one with the same ID; Android 12+
				// requires FLAG_IMMUTABLE or FLAG_MUTABLE.
				PendingIntent pendingAppIntent = PendingIntent.getActivity(this.service.getContext(), message.notificationId, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				PushNotificationBuilder.showNotification(this.service.getContext(), pendingAppIntent, message);

				NotificationAction action = new NotificationAction();
				action.intent = pushIntent;

				if (message.showPopup)
				{
					Intent popupIntent = A4SPopup.build(this.service.getContext(), 2, PushNotificationBuilder.buildPopupNotification(this.service.getContext(), message, action), message.notificationId);
					popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.service.getContext().startActivity(popupIntent);
				}

				// Sent only after the notification and any popup were shown; an exception above
				// skips it.
				Intent displayedIntent = new Intent("com.ad4screen.sdk.intent.action.DISPLAYED");
				displayedIntent.addCategory("com.ad4screen.sdk.intent.category.PUSH_NOTIFICATIONS");
				displayedIntent.putExtras(bundle);
				Utils.sendBroadcast(this.service.getContext(), displayedIntent);
			}
			catch (Exception e)
			{
				Log.error("Push|Error while displaying notification...", e);
			}
		}

	}

	/**
	 * Processes an opened notification: broadcasts the click, then tracks it using the nid parameter of the message
	 * on the push tracking webservice.<br/>
	 * Webview actions are tracked synchronously, other actions asynchronously.
	 * @param bundle A {@link Bundle} containing the payload of the message received through GCM.
	 */
	public void onNotificationClicked(final Bundle bundle)
	{
		Log.debug("Push|Notification was opened");

		Log.debug("Push|Sending notification click broadcast");

		Intent clickIntent = new Intent("com.ad4screen.sdk.intent.action.CLICKED");
		clickIntent.addCategory("com.ad4screen.sdk.intent.category.PUSH_NOTIFICATIONS");
		if (bundle != null)
		{
			clickIntent.putExtras(bundle);
		}
		// The click broadcast is sent even when the payload can't be parsed for tracking.
		Utils.sendBroadcast(this.service.getContext(), clickIntent);

		Log.debug("Push|Tracking notification click");

		PushMessage message = PushMessage.parse(bundle);

		if (message == null)
		{
			Log.warn("Error while retrieving notification parameters when push was opened, push notification could not be tracked");
		}
		else
		{
			String url = UrlEncoder.buildUrl(this.service.getContext(),
                WebServices.getInstance(this.service.getContext()).getUrl(WebServices.Service.PushTrackingWebservice),
					new NameValuePair("nid", message.messageId)
			);

			// Webview actions use the synchronous WebPageView path; all other kinds are queued on
			// the service.
			if (message.actionType == ActionType.Kind.Webview)
			{
				ServiceRequests.sendRequest(this.service, url);
			}
			else
			{
				ServiceRequests.sendRequestAsync(this.service, url);
			}
			WebServices.getInstance(this.service.getContext()).markSuccess(WebServices.Service.PushTrackingWebservice);
		}
	}

	/**
	 * Checks if notifications are enabled.<br/>
	 * By default, it is set to {@code true}.
	 *
	 * @return {@code true} if notifications are enabled.
	 */
	public boolean isEnabled()
	{
		return this.preferences.getBoolean("isEnabled", true);
	}

	/**
	 * Enables or disables GCM messages reception.
	 * <ul>
	 *     <li>If {@code true}, registers the device to GCM when no token is stored.</li>
	 *     <li>If {@code false}, checks if a token is stored in the application's preferences and unregister it if available.</li>
	 * </ul>
	 * @param enabled {@code true} to enable receiving of GCM notifications.
	 */
	public void setEnabled(final boolean enabled)
	{
		String token = this.preferences.getString("token", null);
		this.preferences.put("isEnabled",enabled);
		if (enabled)
		{
			Log.debug("Push|Notification are now enabled");

			if (token == null)
			{
				this.service.post(new Runnable(){

	                public void run()
	                {
	                    registerGcm(PushManager.this.service.getContext());
	                }

	            });
			}
		}
		else
		{
			Log.debug("Push|Notification are now disabled");
			if (token != null)
			{
				this.service.post(new Runnable(){

	                public void run()
	                {
	                    unregisterGcm(PushManager.this.service.getContext());
	                }

	            });
			}

		}
	}

	/**
	 * Sends the current location, not more than once every five minutes, when a location, a token and a sharedId
	 * are available.
	 */
	public void updateGeolocation()
	{
		long lastUpdate = this.preferences.getLong("lastGeolocationUpdate",0);
		long now = Utils.getTimestamp();

		// 300000 ms is five minutes; a lastUpdate of 0, as set by startSession(), lets the next
		// update through.
		if (now - lastUpdate > 300000L)
		{
			Location location = GeolocationManager.getInstance(this.service.getContext()).getLocation();
			String token = this.preferences.getString("token",null);
			String sharedId = SdkConfig.getInstance(this.service.getContext()).sharedId;

			if (location == null || token == null || sharedId == null)
			{
				return;
			}

			this.service.execute(new UpdateLocationRequest(this.service.getContext(), token, location));
			// Stored only once a request is queued, so a missing location, token or sharedId does
			// not start a new five minute window.
			this.preferences.put("lastGeolocationUpdate", now);
		}
		else
		{
			Log.debug("Push|Cancelled quillet geolocation update (cannot be sent more than once every 5 minutes)");
		}
	}

	/**
	 * A new session forces a fresh token upload check and lifts the geolocation throttle.
	 */
	private void startSession()
	{
		this.preferences.put("isTokenUploaded",false);
		this.preferences.put("lastGeolocationUpdate",0);
		registerGcm(this.service.getContext());

		Log.debug("Push|Starting session, updating quillet geolocation");
		updateGeolocation();
	}

	private void unregisterGcm(Context context)
	{
		// API level 8 is the lowest level where GCM is used; older devices skip unregistration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			String token = this.preferences.getString("token", null);
			if (token == null)
			{
				Log.debug("Push|Device was already unregistered, skipping GCM unregistration.");
				return;
			}

			Log.debug("Push|Unregistering application from GCM...");
			Intent unregisterIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
			// Service intents must be explicit from Android 5.0 on.
			unregisterIntent.setPackage("com.google.android.gsf");
			// The PendingIntent identifies this application to the GCM service.
			unregisterIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			context.startService(unregisterIntent);
		}
		else
		{
			Log.warn("Push|Skipping GCM unregistration on device with android version < 8");
		}
	}

	/**
	 * Requires a sharedId, API level 8 and enabled notifications; with a stored token it only
	 * ensures the upload, otherwise it needs a senderId and the gsf package to register.
	 */
	private void registerGcm(Context context)
	{
		SdkConfig config = SdkConfig.getInstance(context);

		if (config.sharedId == null)
		{
			Log.debug("Push|Skipping GCM registration, sharedId was unavailable");
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			if (!isEnabled())
			{
				Log.debug("Push|Notifications were explicitely disabled, skipping GCM registration.");
				return;
			}

			String token = this.preferences.getString("token", null);
			// An existing token is not registered again; it is only uploaded if the upload was
			// never confirmed.
			if (token != null)
			{
				boolean isTokenUploaded = this.preferences.getBoolean("isTokenUploaded", false);

				Log.debug("Push|Device was already registered");
				if (isTokenUploaded)
				{
					Log.debug("Push|And token was uploaded, skipping GCM registration.");
				}
				else
				{
					Log.debug("Push|But token was not uploaded");
					uploadToken(context, token);
				}
			}
			else
			{
				if (config.senderId == null)
				{
					Log.debug("Push|No senderID provided, notifications will not be enabled.");
					return;
				}
				PackageManager packageManager = context.getPackageManager();
				try { packageManager.getPackageInfo("com.google.android.gsf", 0); }
				catch (PackageManager.NameNotFoundException nameNotFoundException)
				{
					Log.debug("Push|Device does not have package com.google.android.gsf, notification will not be enabled");
					return;
				}

				Log.debug("Push|Registering application '" + context.getPackageName() + "' with GCM with senderID : '" + config.senderId + "'...");

				Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
				registrationIntent.setPackage("com.google.android.gsf");
				registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				registrationIntent.putExtra("sender", config.senderId);
				context.startService(registrationIntent);
			}
		}
		else
		{
			Log.debug("Push|Cannot use GCM with android version < 8");
		}

	}

	private void uploadToken(Context context, String token)
	{
		// The task runs on the calling thread; the callback is the only place isTokenUploaded
		// becomes true, and the geolocation update follows it.
		new PushTokenTask(context, token, new PushTokenTask.Callback() {
			public void onTokenSent()
			{
				PushManager.this.preferences.put("isTokenUploaded",true);
				Log.debug("Push|Token was uploaded, trying to send geolocation");
				updateGeolocation();
			}
		}).run();
	}
}
