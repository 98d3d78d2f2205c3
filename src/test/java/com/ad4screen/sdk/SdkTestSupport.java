package com.ad4screen.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;

import com.ad4screen.backend.BackEnd;
import com.ad4screen.sdk.core.GeolocationManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: Robolectric keeps static fields from one test to the next, so each test starts the SDK's
 * singletons afresh for its own application; and waits for the SDK's threads.
 */
public final class SdkTestSupport
{
	private static final String[] SINGLETONS = { "config.SdkConfig", "config.WebServices", "config.DataStore", "A4S", "core.EventBus", "core.SessionManager",
			"core.Session", "core.GeolocationManager" };

	public static void reset()
	{
		try
		{
			// the service workers of earlier tests end first, so that no late request of theirs reaches this test's back end
			for (Thread thread : Thread.getAllStackTraces().keySet())
			{
				if (thread.getName().equals("A4SService"))
				{
					if (thread instanceof HandlerThread)
					{
						((HandlerThread) thread).quit();
					}
					thread.join(5000);
				}
			}
			// the GeolocationManager stops listening before it is forgotten, so that no location goes to a quit worker
			GeolocationManager geolocation = ReflectionHelpers.getStaticField(GeolocationManager.class, "instance");
			if (geolocation != null)
			{
				RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)
						.removeUpdates(ReflectionHelpers.<LocationListener> getField(geolocation, "listener"));
			}
			for (String name : SINGLETONS)
			{
				Field instance = Class.forName("com.ad4screen.sdk." + name).getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		}
		catch (ReflectiveOperationException | InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Grants what an install grants an app that targets API 22 or lower: every permission its manifest asks for.
	 */
	public static void install(Application app) throws PackageManager.NameNotFoundException
	{
		if (app.getApplicationInfo().targetSdkVersion < 23)
		{
			shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		}
	}

	/**
	 * Runs the main looper until the back end receives a request.
	 */
	public static BackEnd.Request next(BackEnd backEnd) throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			BackEnd.Request request = backEnd.take(20);
			if (request != null)
			{
				return request;
			}
		}
		fail("no request reached the back end");
		return null;
	}

	/**
	 * Runs what is posted to the main looper and the service's worker, then checks that nothing was sent.
	 */
	public static void assertNothingSent(BackEnd backEnd) throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		for (Looper looper : ShadowLooper.getAllLoopers())
		{
			if (looper.getThread().getName().equals("A4SService") && looper.getThread().isAlive())
			{
				shadowOf(looper).idle();
			}
		}
		assertNull(backEnd.take(100));
	}
}
