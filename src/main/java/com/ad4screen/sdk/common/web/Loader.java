package com.ad4screen.sdk.common.web;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Something loaded on the main thread, which WebViews need, from any thread.
 */
public abstract class Loader implements Runnable
{
	/**
	 * Starts loading; always called on the main thread.
	 */
	public abstract void load();

	/**
	 * Runs {@link #load()} on the main thread and returns once it has run.
	 */
	@Override
	public void run()
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			load();
			return;
		}
		final CountDownLatch loaded = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					load();
				}
				finally
				{
					loaded.countDown();
				}
			}
		});
		try
		{
			loaded.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
