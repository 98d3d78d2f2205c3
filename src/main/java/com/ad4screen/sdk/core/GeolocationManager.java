package com.ad4screen.sdk.core;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.PermissionChecker;

/**
 * Keeps the device's location from the locations other components obtain (the passive provider) and posts
 * {@link GeolocationChangedEvent} when it changes.
 */
public final class GeolocationManager
{
	public interface GeolocationListener
	{
		void onGeolocationChanged();
	}

	public static final class GeolocationChangedEvent implements EventBus.EventListener<GeolocationListener>
	{
		@Override
		public void onEvent(GeolocationListener listener)
		{
			listener.onGeolocationChanged();
		}
	}

	/** At most one location a minute, and only after a move of 100 m */
	private static final long MIN_TIME = 60000L;
	private static final float MIN_DISTANCE = 100f;

	private static GeolocationManager instance;

	private final Context context;

	private Location location;

	private final LocationListener listener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location newLocation)
		{
			location = newLocation;
			EventBus.getInstance().post(new GeolocationChangedEvent());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}
	};

	private GeolocationManager(Context context)
	{
		this.context = context;
	}

	public static synchronized GeolocationManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GeolocationManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Listens to the locations, delivered on the looper's thread, when the application may read them.
	 */
	public void start(Looper looper)
	{
		if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
		{
			Log.debug("Geolocation|No location permission, location not followed");
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME, MIN_DISTANCE, listener, looper);
	}

	/**
	 * @return the last location received, or the last one known to the passive provider, or null
	 */
	public Location getLocation()
	{
		if (location == null && PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))
		{
			location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		}
		return location;
	}
}
