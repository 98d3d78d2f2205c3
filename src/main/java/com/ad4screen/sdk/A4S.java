package com.ad4screen.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.analytics.Purchase;

import java.util.ArrayList;

/**
 * The SDK's entry point for the application: each call goes to the {@link A4SService}, which this binds to;
 * calls made before it is bound wait for it.
 */
public final class A4S
{
	/**
	 * Receives a result computed by the service.
	 */
	public interface Callback<T>
	{
		void onResult(T result);
	}

	/** The extra of the launch intent a push notification opens: the push payload */
	private static final String EXTRA_GCM_PAYLOAD = "com.ad4screen.sdk.extra.GCM_PAYLOAD";

	private static A4S instance;

	private A4SService service;

	private final ArrayList<Runnable> pending = new ArrayList<Runnable>();

	private final ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			synchronized (A4S.this)
			{
				service = ((A4SService.LocalBinder) binder).getService();
				for (Runnable call : pending)
				{
					call.run();
				}
				pending.clear();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			synchronized (A4S.this)
			{
				service = null;
			}
		}
	};

	private A4S(Context context)
	{
		context.bindService(new Intent(context, A4SService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public static synchronized A4S get(Context context)
	{
		if (instance == null)
		{
			instance = new A4S(context.getApplicationContext());
		}
		return instance;
	}

	private synchronized void send(Runnable call)
	{
		if (service == null)
		{
			pending.add(call);
		}
		else
		{
			call.run();
		}
	}

	/**
	 * To call when the activity comes to the foreground (onResume). A push payload in its intent, put there by
	 * a notification, is tracked as the push being opened, once.
	 */
	public void startActivity(Activity activity)
	{
		final Bundle payload = activity.getIntent().getBundleExtra(EXTRA_GCM_PAYLOAD);
		activity.getIntent().removeExtra(EXTRA_GCM_PAYLOAD);
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.startActivity(payload);
			}
		});
	}

	/**
	 * To call when the activity leaves the foreground (onPause).
	 */
	public void stopActivity(Activity activity)
	{
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.stopActivity();
			}
		});
	}

	public void trackEvent(final long eventId, final String... values)
	{
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.trackEvent(eventId, values);
			}
		});
	}

	public void trackLead(final Lead lead)
	{
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.trackLead(lead);
			}
		});
	}

	public void trackCart(final Cart cart)
	{
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.trackCart(cart);
			}
		});
	}

	public void trackPurchase(final Purchase purchase)
	{
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.trackPurchase(purchase);
			}
		});
	}

	public void setUserId(final String userId)
	{
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.setUserId(userId);
			}
		});
	}

	public void trackWebview(final String webviewUrl, final String[] urls)
	{
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.trackWebview(webviewUrl, urls);
			}
		});
	}

	public void setInAppDisplayLocked(final boolean locked)
	{
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.setInAppDisplayLocked(locked);
			}
		});
	}

	/**
	 * Sends the values' toString() by key.
	 */
	public void updateUserPreferences(final Bundle values)
	{
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.updateUserPreferences(values);
			}
		});
	}

	/**
	 * The callback runs on the service's worker thread.
	 */
	public void getAnonymId(final Callback<String> callback)
	{
		send(new Runnable()
		{
			@Override
			public void run()
			{
				service.getAnonymId(callback);
			}
		});
	}

	/**
	 * While enabled, tracking is refused and push notifications are off; disabling turns both back on.
	 */
	public static void setDoNotTrackEnabled(Context context, final boolean enabled)
	{
		final A4S a4s = get(context);
		a4s.send(new Runnable()
		{
			@Override
			public void run()
			{
				a4s.service.setDoNotTrackEnabled(enabled);
			}
		});
	}
}
