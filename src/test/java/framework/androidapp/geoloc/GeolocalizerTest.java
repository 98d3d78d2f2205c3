/*
 * Checks the Geolocalizer singleton against Robolectric's location manager. Recorder is a listener
 * that keeps the last location and counts timeouts. NoBackendGeocoder makes every reverse lookup
 * answer null. One test checks that no current address comes from a null lookup. The other
 * registers one listener by add and one by set, feeds a GPS fix, and then restarts with no fix to
 * check timeouts. The finally blocks reset the singleton, which would otherwise carry state into
 * later tests.
 */
package framework.androidapp.geoloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class GeolocalizerTest {

	static class Recorder implements Geolocalizer.GeolocalizerListener {
		Location location;
		/**
		 * A count rather than a flag, so a repeated timeout would show as more than 1.
		 */
		int timeouts;

		public void onGetLocation(Location loc) {
			location = loc;
		}

		/**
		 * The no-provider case is not recorded because the test enables GPS.
		 */
		public void onNoProvidersEnabled() {
		}

		public void onGeolocalizationTimeout() {
			timeouts++;
		}
	}

	/** A geocoder with no backend service, which answers null. */
	@Implements(Geocoder.class)
	public static class NoBackendGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return null;
		}
	}

	@Test
	@Config(shadows = NoBackendGeocoder.class)
	public void hasNoCurrentAddressWhenTheGeocoderHasNoBackend() {
		Geolocalizer geolocalizer = Geolocalizer.getInstance();
		geolocalizer.init(RuntimeEnvironment.getApplication());
		geolocalizer.setCurrentLocation(new Location(LocationManager.GPS_PROVIDER));
		try {
			assertNull(geolocalizer.getCurrentAddress());
		} finally {
			// The singleton keeps its location, so it is cleared even when the assertion fails.
			geolocalizer.setCurrentLocation(null);
		}
	}

	@Test
	public void reportsTheLocationToEveryListenerAndTimesOutWhenNoneComes() {
		Application app = RuntimeEnvironment.getApplication();
		// Fine location is granted and GPS enabled so that startGeolocalization has a provider to
		// ask.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Geolocalizer geolocalizer = Geolocalizer.getInstance();
		geolocalizer.init(app);
		Recorder added = new Recorder();
		Recorder set = new Recorder();
		geolocalizer.addGeolocalizerListener(added);
		geolocalizer.setOnGeolocalizerListener(set);
		try {
			geolocalizer.startGeolocalization(0, 1000);
			Location paris = new Location(LocationManager.GPS_PROVIDER);
			paris.setLatitude(48.85);
			paris.setLongitude(2.35);
			shadowOf(locationManager).simulateLocation(paris);
			// Two seconds of looper time deliver the simulated fix to both listeners.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(48.85, added.location.getLatitude(), 0);
			assertEquals(48.85, set.location.getLatitude(), 0);
			// A fix arrived, so neither listener may have timed out.
			assertEquals(0, added.timeouts + set.timeouts);

			geolocalizer.stopRequestingLocation();
			// Restarted with no simulated fix this time, so the two idle seconds run out.
			geolocalizer.startGeolocalization(0, 1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Each listener, added or set, receives exactly one timeout.
			assertEquals(1, added.timeouts);
			assertEquals(1, set.timeouts);
		} finally {
			geolocalizer.stopRequestingLocation();
			geolocalizer.removeGeolocalizerListener(added);
			geolocalizer.setOnGeolocalizerListener(null);
		}
	}
}
