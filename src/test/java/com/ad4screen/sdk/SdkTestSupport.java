package com.ad4screen.sdk;

import java.lang.reflect.Field;

/**
 * Test support: Robolectric keeps static fields from one test to the next, so each test starts the SDK's
 * singletons afresh for its own application.
 */
public final class SdkTestSupport
{
	private static final String[] SINGLETONS = { "config.SdkConfig", "config.WebServices", "config.DataStore" };

	public static void reset()
	{
		try
		{
			for (String name : SINGLETONS)
			{
				Field instance = Class.forName("com.ad4screen.sdk." + name).getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
