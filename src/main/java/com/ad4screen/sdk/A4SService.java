package com.ad4screen.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.analytics.Purchase;
import com.ad4screen.sdk.common.compat.CompatSelector;
import com.ad4screen.sdk.common.persistence.JsonArchive;
import com.ad4screen.sdk.config.DataStore;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.core.EventBus;
import com.ad4screen.sdk.core.GeolocationManager;
import com.ad4screen.sdk.core.SessionManager;
import com.ad4screen.sdk.core.events.TrackingStartedEvent;
import com.ad4screen.sdk.service.modules.inapp.InAppSession;
import com.ad4screen.sdk.service.modules.preferences.ServiceRequests;
import com.ad4screen.sdk.service.modules.push.PushManager;
import com.ad4screen.sdk.service.modules.tracking.Tracker;
import com.ad4screen.sdk.service.modules.tracking.TrackingTask;

/**
 * The SDK's service: it owns the {@link Tracker} and the {@link PushManager} and runs their work, the calls
 * from {@link A4S} and the push intents on one worker thread.
 */
public class A4SService extends Service
{
	/**
	 * What the SDK's modules use of the service.
	 */
	public interface ServiceContext
	{
		Context getContext();

		Tracker getTracker();

		/**
		 * Runs a web service request on the worker thread.
		 */
		void execute(Runnable request);

		/**
		 * Runs the runnable on the worker thread.
		 */
		void post(Runnable runnable);

		/**
		 * Runs the runnable on the worker thread once the delay has passed.
		 */
		void postDelayed(Runnable runnable, long delayMillis);
	}

	/**
	 * What the tracker uses of the service.
	 */
	public interface ServiceHandle extends ServiceContext
	{
		void runAsync(Runnable task);

		void runTask(Runnable task);

		Scheduler getScheduler();
	}

	/**
	 * Runs the tracked webview's page request (a {@link TrackingTask}) on the worker thread.
	 */
	public final class Scheduler
	{
		public void start()
		{
			handle.post(new Runnable()
			{
				@Override
				public void run()
				{
					SdkConfig config = SdkConfig.getInstance(A4SService.this);
					if (config.webviewUrl != null)
					{
						config.countTracking();
						new TrackingTask(A4SService.this, null).run();
					}
				}
			});
		}
	}

	/**
	 * Given to the {@link A4S} of this process when it binds.
	 */
	public final class LocalBinder extends Binder
	{
		A4SService getService()
		{
			return A4SService.this;
		}
	}

	/**
	 * Hands the push registration and message intents from Google's push service to the service.
	 */
	public static class GcmReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			context.startService(new Intent(intent).setClass(context, A4SService.class));
		}
	}

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final Scheduler scheduler = new Scheduler();

	private HandlerThread worker;

	private Handler handler;

	private JsonArchive preferences;

	private Tracker tracker;

	private PushManager pushManager;

	/** Read by the in-app display, which is not part of this SDK's sources */
	private boolean inAppDisplayLocked;

	private final Tracker.TrackListener inAppEvents = new Tracker.TrackListener()
	{
		@Override
		public void onTrack(long eventId, String[] eventData)
		{
			InAppSession session = InAppSession.load(DataStore.getInstance(A4SService.this));
			session.eventIds.add(eventId);
			session.save(DataStore.getInstance(A4SService.this));
		}
	};

	/** The service as the modules see it */
	private final ServiceHandle handle = new ServiceHandle()
	{
		@Override
		public Context getContext()
		{
			return A4SService.this;
		}

		@Override
		public Tracker getTracker()
		{
			return tracker;
		}

		@Override
		public Scheduler getScheduler()
		{
			return scheduler;
		}

		@Override
		public void execute(Runnable request)
		{
			handler.post(request);
		}

		@Override
		public void post(Runnable runnable)
		{
			handler.post(runnable);
		}

		@Override
		public void postDelayed(Runnable runnable, long delayMillis)
		{
			handler.postDelayed(runnable, delayMillis);
		}

		@Override
		public void runAsync(Runnable task)
		{
			handler.post(task);
		}

		@Override
		public void runTask(Runnable task)
		{
			handler.post(task);
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		worker = new HandlerThread("A4SService");
		CompatSelector.HandlerThreadCompat.initHandlerThread(worker);
		handler = new Handler(worker.getLooper());
		handle.post(new Runnable()
		{
			@Override
			public void run()
			{
				preferences = new JsonArchive(A4SService.this, A4SService.class.getName());
				tracker = new Tracker(handle);
				pushManager = new PushManager(handle);
				EventBus.getInstance().register(Tracker.TrackEvent.class, inAppEvents);
				GeolocationManager.getInstance(A4SService.this).start(worker.getLooper());
				if (!isDoNotTrackEnabled())
				{
					EventBus.getInstance().post(new TrackingStartedEvent());
				}
			}
		});
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_REGISTRATION.equals(intent.getAction()))
		{
			handle.post(new Runnable()
			{
				@Override
				public void run()
				{
					pushManager.handleRegistration(intent.getExtras());
				}
			});
		}
		else if (intent != null && ACTION_RECEIVE.equals(intent.getAction()))
		{
			handle.post(new Runnable()
			{
				@Override
				public void run()
				{
					pushManager.handleMessage(intent.getExtras());
				}
			});
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new LocalBinder();
	}

	@Override
	public void onDestroy()
	{
		worker.quit();
		super.onDestroy();
	}

	private boolean isDoNotTrackEnabled()
	{
		return preferences.getBoolean("doNotTrack", false);
	}

	/**
	 * An activity came to the foreground; a push payload in its intent means it was opened from a notification.
	 */
	void startActivity(final Bundle pushPayload)
	{
		handle.post(new Runnable()
		{
			@Override
			public void run()
			{
				SessionManager.getInstance(A4SService.this).activityStarted();
				if (pushPayload != null)
				{
					pushManager.onNotificationClicked(pushPayload);
				}
			}
		});
	}

	void stopActivity()
	{
		handle.post(new Runnable()
		{
			@Override
			public void run()
			{
				SessionManager.getInstance(A4SService.this).activityStopped();
			}
		});
	}

	/**
	 * Runs the tracking call on the worker, unless do-not-track is on: then it is refused and logged as what.
	 */
	private void track(final String what, final Runnable call)
	{
		handle.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (isDoNotTrackEnabled())
				{
					Log.debug("Tracker|Do not track, " + what + " refused");
				}
				else
				{
					call.run();
				}
			}
		});
	}

	void trackEvent(final long eventId, final String... values)
	{
		track("event #" + eventId, new Runnable()
		{
			@Override
			public void run()
			{
				tracker.track(eventId, values);
			}
		});
	}

	void trackLead(final Lead lead)
	{
		track("lead", new Runnable()
		{
			@Override
			public void run()
			{
				tracker.trackLead(lead);
			}
		});
	}

	void trackCart(final Cart cart)
	{
		track("cart", new Runnable()
		{
			@Override
			public void run()
			{
				tracker.trackCart(cart);
			}
		});
	}

	void trackPurchase(final Purchase purchase)
	{
		track("purchase", new Runnable()
		{
			@Override
			public void run()
			{
				tracker.trackPurchase(purchase);
			}
		});
	}

	void setUserId(final String userId)
	{
		track("user id", new Runnable()
		{
			@Override
			public void run()
			{
				tracker.setUserId(userId);
			}
		});
	}

	void trackWebview(final String webviewUrl, final String[] urls)
	{
		track("webview", new Runnable()
		{
			@Override
			public void run()
			{
				tracker.trackWebview(webviewUrl, urls);
			}
		});
	}

	void updateUserPreferences(final Bundle values)
	{
		handle.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (isDoNotTrackEnabled())
				{
					Log.debug("UpdateUserPreferences|Do not track, update refused");
				}
				else
				{
					ServiceRequests.updateUserPreferences(handle, values);
				}
			}
		});
	}

	void setInAppDisplayLocked(final boolean locked)
	{
		handle.post(new Runnable()
		{
			@Override
			public void run()
			{
				inAppDisplayLocked = locked;
				Log.debug("InApp|Display " + (inAppDisplayLocked ? "locked" : "unlocked"));
			}
		});
	}

	/**
	 * While set, tracking is refused and push notifications are off; clearing it turns both back on.
	 */
	void setDoNotTrackEnabled(final boolean enabled)
	{
		handle.post(new Runnable()
		{
			@Override
			public void run()
			{
				boolean wasEnabled = isDoNotTrackEnabled();
				preferences.put("doNotTrack", enabled);
				pushManager.setEnabled(!enabled);
				if (wasEnabled && !enabled)
				{
					EventBus.getInstance().post(new TrackingStartedEvent());
				}
			}
		});
	}

	void getAnonymId(final A4S.Callback<String> callback)
	{
		handle.post(new Runnable()
		{
			@Override
			public void run()
			{
				tracker.getAnonymId(callback);
			}
		});
	}
}
