/*
 * Process-wide singleton that requests location updates from both the GPS and network providers
 * and fans events out to every registered GeolocalizerListener. init(Context) must run first,
 * since it creates the LocationManager, Geocoder and Handler that every other method uses.
 * startGeolocalization checks the providers, registers for updates and posts a timeout Runnable.
 * Each location update stores mCurrentLocation and, while iterating listeners, removes that
 * timeout. The stored location feeds reverse geocoding in getAddress and getCurrentAddress, and
 * updates keep arriving until stopRequestingLocation is called.
 */
package framework.androidapp.geoloc;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

import framework.androidapp.Log.JLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Geolocalizer implements LocationListener {

	private static final String TAG = "Geolocalizer";

	/**
	 * The default timeout is 1000 * 10 = 10 000 ms, that is 10 seconds.
	 */
	private static final int TIME_OUT = 1000 * 10;

	private LocationManager mLocationManager = null;
	private Location mCurrentLocation = null;
	/**
	 * This single settable listener is also a member of mListeners, so it receives every
	 * broadcast.
	 */
	private GeolocalizerListener mOnGeolocalizerListener;
	private Geocoder mGeocoder;
	private Handler mHandler;
	private Runnable mTimeoutRunnable;

	/**
	 * CopyOnWriteArraySet lets listeners be added or removed during iteration without a
	 * ConcurrentModificationException. Adding the same listener twice keeps one entry.
	 */
	private Set<GeolocalizerListener> mListeners = new CopyOnWriteArraySet<GeolocalizerListener>();

	//////////////////////////////////////////////////////
	// Singleton implementation
	//////////////////////////////////////////////////////
	public static Geolocalizer getInstance() {
		// The holder class is initialised on the first getInstance call, and JVM class
		// initialisation makes that creation happen once and thread-safely.
		return GeolocalizerHolder.INSTANCE;
	}

	private Geolocalizer() {
	}

	private static class GeolocalizerHolder {
		private static final Geolocalizer INSTANCE = new Geolocalizer();
	}

	/**
	 * Throwing here stops a second instance from being made by cloning.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public void init(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context);
		// new Handler() binds to the calling thread's Looper, so init must run on a Looper thread.
		// Timeout callbacks then run on that thread.
		mHandler = new Handler();
	}

	public void startGeolocalization(int minTime, int timeout) {

		// When neither provider is enabled, listeners are told so and no updates or timeout are
		// started.
		if (!areGeolocProvidersEnabled()) {
			synchronized (mListeners) {
				for (GeolocalizerListener listener : mListeners) {
					listener.onNoProvidersEnabled();
				}
			}
		} else {
			requestLocation(minTime, timeout);
		}

	}

	public boolean areGeolocProvidersEnabled() {
		boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return gpsEnabled || networkEnabled;
	}

	public void requestLocation(int minTime, int timeout) {
		// A min distance of 0 means updates are throttled by time only, with minTime in
		// milliseconds. Both registrations use this object, so one removeUpdates call drops both.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, this);
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, this);

		// The Runnable is stored in a field so onLocationChanged can remove it from the Handler.
		mTimeoutRunnable = new Runnable() {

			@Override
			public void run() {
				synchronized (mListeners) {
					for (GeolocalizerListener listener : mListeners) {
						listener.onGeolocalizationTimeout();
					}
				}
			}
		};

		// timeout is in milliseconds; for example, 10000 fires onGeolocalizationTimeout 10 seconds
		// after the request unless it is removed first.
		mHandler.postDelayed(mTimeoutRunnable, timeout);

	}

	/**
	 * Start a geolocalization process. Result will be provided asynchronously through the registered
	 * GeolocalizerListeners.
	 * 
	 */
	public void startGeolocalization() {
		// A minTime of 0 asks for updates as often as the providers deliver them.
		startGeolocalization(0, TIME_OUT);
	}

	/**
	 * Return a list of most potential addresses, depending on currently retrieved GPS position.
	 * 
	 * @param maxResults
	 *            : maximal number of addresses to return
	 * @return a list of available addresses
	 */
	public List<Address> getAddress(int maxResults) {

		// Stays empty when no position is stored yet or when the geocoder throws IOException.
		List<Address> listAddress = new ArrayList<Address>();
		if (isPositionAvailable()) {
			try {

				// Uses whichever location onLocationChanged or setCurrentLocation stored last, not
				// a fresh fix.
				listAddress = mGeocoder.getFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
						maxResults);
			} catch (IOException e) {
				JLogger.w(TAG, e.toString());
			}
		}
		return listAddress;
	}

	/**
	 * Return the most potential address for the currently retrieved position.
	 * 
	 * @return the address, or null if none is available
	 */
	public Address getCurrentAddress() {

		List<Address> listAddress = new ArrayList<Address>();
		if (isPositionAvailable()) {
			try {

				listAddress = mGeocoder.getFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
						1);
			} catch (IOException e) {
				JLogger.w(TAG, e.toString());
			}
		}
		// Returns null when no address was found, or the geocoder answered null (no backend).
		return listAddress != null && listAddress.size() > 0 ? listAddress.get(0) : null;
	}

	/**
	 * Stop any location update request.
	 */
	public void stopRequestingLocation() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// The location is stored before callbacks run, so a listener can call getCurrentAddress
		// from inside onGetLocation.
		mCurrentLocation = location;
		synchronized (mListeners) {
			for (GeolocalizerListener listener : mListeners) {
				listener.onGetLocation(location);
				// stop timer
				if (mHandler != null && mTimeoutRunnable != null) {
					mHandler.removeCallbacks(mTimeoutRunnable);
				}

			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only OUT_OF_SERVICE is reported, and it reaches listeners as a timeout. Location
		// requests stay registered.
		if (status == LocationProvider.OUT_OF_SERVICE) {
			synchronized (mListeners) {
				for (GeolocalizerListener listener : mListeners) {
					listener.onGeolocalizationTimeout();
				}
			}
		}
	}

	public GeolocalizerListener getOnGeolocalizerListener() {
		return mOnGeolocalizerListener;
	}

	public void setOnGeolocalizerListener(GeolocalizerListener onGeolocalizerListener) {
		// Removes the previous slot listener before storing the new one, and passing null just
		// empties the slot. Listeners added through addGeolocalizerListener are unaffected.
		mListeners.remove(mOnGeolocalizerListener);
		this.mOnGeolocalizerListener = onGeolocalizerListener;
		if (onGeolocalizerListener != null)
			mListeners.add(onGeolocalizerListener);
	}

	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	/**
	 * An injected location makes isPositionAvailable true and becomes the input for geocoding.
	 */
	public void setCurrentLocation(Location currentLocation) {
		this.mCurrentLocation = currentLocation;
	}

	///////////////////////////////////////////////////////////////////////
	// LISTENER
	///////////////////////////////////////////////////////////////////////

	public interface GeolocalizerListener {
		public void onGetLocation(Location loc);

		public void onNoProvidersEnabled();

		public void onGeolocalizationTimeout();
	}

	public void addGeolocalizerListener(GeolocalizerListener listener) {
		mListeners.add(listener);
	}

	public void removeGeolocalizerListener(GeolocalizerListener listener) {
		mListeners.remove(listener);
	}

	///////////////////////////////////////////////////////////////////////
	// OTHERS
	///////////////////////////////////////////////////////////////////////

	/**
	 * Check if the GPS tracker has got any location.
	 * 
	 * @return true if a location is available
	 */
	public boolean isPositionAvailable() {
		return mCurrentLocation != null;
	}

}
