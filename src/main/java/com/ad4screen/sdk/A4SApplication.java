package com.ad4screen.sdk;

import android.app.Application;

/**
 * Application that starts the SDK when it is created.
 */
public class A4SApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		onApplicationCreate();
	}

	/**
	 * Called once the application is created; starts the SDK. Subclasses call it first.
	 */
	protected void onApplicationCreate()
	{
		A4S.get(this);
	}
}
