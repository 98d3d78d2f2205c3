package com.ad4screen.sdk.config;

import android.content.Context;

import com.ad4screen.sdk.common.persistence.JsonArchive;

/**
 * The SDK's store of state shared by its modules, such as the in-app session.
 */
public final class DataStore extends JsonArchive
{
	private static DataStore instance;

	private DataStore(Context context)
	{
		super(context, DataStore.class.getName());
	}

	public static synchronized DataStore getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DataStore(context.getApplicationContext());
		}
		return instance;
	}
}
