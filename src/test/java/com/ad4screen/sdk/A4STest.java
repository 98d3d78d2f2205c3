/*
 * Robolectric tests that drive the SDK through A4S and A4SService and check which web service each
 * step reaches on a local BackEnd. setUp resets the SDK's singletons and points the web services'
 * URL property at a new back end, and tearDown undoes both. Each test then acts as the app or the
 * device would: resuming or pausing a Screen, handing intents to the service, tracking events. It
 * waits for each expected request with next, which fails when none comes, and uses
 * assertNothingSent to prove that a step sent nothing, after running what was posted to the main
 * looper and the service's worker.
 */
package com.ad4screen.sdk;

import static com.ad4screen.sdk.SdkTestSupport.assertNothingSent;
import static com.ad4screen.sdk.SdkTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad4screen.backend.BackEnd;
import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.analytics.Purchase;
import com.ad4screen.sdk.common.persistence.JsonArchive;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.config.WebServices;
import com.ad4screen.sdk.core.SessionManager;
import com.fensaro.confectionerynews.AppTestSupport;

import java.time.Duration;
import java.util.List;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Robolectric shadows the looper, the clock, the package manager and the started services, so the
 * tests can move time forward and read what was posted without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class A4STest
{
	/** A screen calling the SDK as the application's base activities do */
	public static class Screen extends Activity
	{
		@Override
		protected void onResume()
		{
			super.onResume();
			// Each resume reports the activity to the SDK. The first resume of a test starts a
			// session, and the foreground state and open count come from these calls.
			A4S.get(this).startActivity(this);
		}

		@Override
		protected void onPause()
		{
			super.onPause();
			// Each pause moves the SDK to the background. Whether the next resume opens a new
			// session depends on the time since this call.
			A4S.get(this).stopActivity(this);
		}
	}

	/**
	 * The one application of the test: A4S.get(app), the shadow's started services and bound
	 * services, and the archives are all read through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private BackEnd backEnd;

	/**
	 * Null until startService or the installed-app test sets it. tearDown destroys it only when
	 * set.
	 */
	private ServiceController<A4SService> service;

	@Before
	public void setUp() throws Exception
	{
		SdkTestSupport.reset();
		// A new back end for each test, so requests queued for an earlier test's back end are
		// never taken here.
		backEnd = new BackEnd(0);
		// Set before any SDK call of the test, so every request the SDK makes goes to this test's
		// back end.
		System.setProperty(WebServices.URL_PROPERTY, backEnd.getUrl());
	}

	@After
	public void tearDown()
	{
		if (service != null)
		{
			service.destroy();
		}
		backEnd.stop();
		// Cleared because system properties outlive the test and would leak the stopped back end's
		// URL into the next test.
		System.clearProperty(WebServices.URL_PROPERTY);
	}

	/** Creates the service and lets A4S bind to it, as the system does */
	private void startService()
	{
		service = Robolectric.buildService(A4SService.class).create();
		// Robolectric then answers any bind to this component with the service's binder, so A4S
		// binds to the created instance without a real system service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, A4SService.class), service.get().onBind(null));
	}

	/** Hands a push intent to the service as the device does, and returns the request it leads to */
	private BackEnd.Request register(String token) throws InterruptedException
	{
		// The registration_id extra is what a successful registration result carries. Flags 0 and
		// start id 1 are passed as the system would.
		service.withIntent(new Intent(A4SService.ACTION_REGISTRATION).putExtra("registration_id", token)).startCommand(0, 1);
		// The first request caused by the registration, normally the token upload. Callers that
		// ignore it still consume it, so later assertNothingSent calls only see newer requests.
		return next(backEnd);
	}

	@Test
	public void resumeAndPauseMoveTheSdkToTheForegroundAndBackAndANewSessionStartsThePushSession() throws Exception
	{
		startService();
		assertTrue(register("token-1").body.contains("<deviceToken>token-1</deviceToken>"));

		// setup runs create, start and resume, so onResume starts the first session.
		ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
		// the new session uploads the token again
		assertEquals("PushTokenWebservice", next(backEnd).path);
		assertTrue(SessionManager.getInstance(app).isInForeground());
		screen.pause();
		assertNothingSent(backEnd);
		assertFalse(SessionManager.getInstance(app).isInForeground());

		// Resuming and pausing again within the session timeout keeps the same session, so no
		// token upload follows.
		screen.resume();
		assertNothingSent(backEnd);
		screen.pause();
		assertNothingSent(backEnd);
		// One millisecond past the timeout since the last pause, so the next resume counts as a
		// new session.
		ShadowSystemClock.advanceBy(Duration.ofMillis(SessionManager.SESSION_TIMEOUT + 1));
		screen.resume();
		assertEquals("PushTokenWebservice", next(backEnd).path);
		// Two opens: the first setup and the resume after the timeout. The quick resume at the
		// start of this block did not count.
		assertEquals(2, SdkConfig.getInstance(app).openCount);
	}

	@Test
	public void trackedEventReachesTheBackEndUntilTheInterruptionCheckRefusesTracking() throws Exception
	{
		startService();
		A4S.get(app).trackEvent(42L, "home", "news");
		BackEnd.Request event = next(backEnd);
		assertEquals("EventWebservice", event.path);
		// The event type and the details strings appear in the body in the order they were passed.
		assertTrue(event.body, event.body.contains("<eventType>42</eventType><details><string>home</string><string>news</string></details>"));

		// From now on the back end answers refused, which the interruption check below receives.
		backEnd.setStatus("refused");
		SdkConfig.getInstance(app).setWebviewUrl(backEnd.getUrl() + "page");
		A4S.setDoNotTrackEnabled(app, true);
		// Switching do-not-track off again triggers the interruption check, which needs the
		// webview URL stored just before.
		A4S.setDoNotTrackEnabled(app, false);
		assertEquals("ServiceInterruptionWebservice", next(backEnd).path);
		// Sent after the refused answer, so the event stays on the device.
		A4S.get(app).trackEvent(43L);
		assertNothingSent(backEnd);
	}

	@Test
	public void registrationUploadsTheTokenAndDoNotTrackTurnsPushAndTrackingOffUntilCleared() throws Exception
	{
		startService();
		BackEnd.Request upload = register("token-1");
		assertEquals("PushTokenWebservice", upload.path);
		assertTrue(upload.body.contains("<partnerId>confectionerynews</partnerId>"));
		// the worker has stored the upload's outcome, so the archive is read whole
		assertNothingSent(backEnd);
		// The push module keeps its state in a JsonArchive named after its class, so the test
		// reads the stored token from a new archive with that name.
		assertEquals("token-1", new JsonArchive(app, "com.ad4screen.sdk.service.modules.push.PushNotification").getString("token", null));

		A4S.setDoNotTrackEnabled(app, true);
		A4S.get(app).trackEvent(42L);
		A4S.get(app).updateUserPreferences(new Bundle());
		assertNothingSent(backEnd);
		// With do-not-track on, neither the event nor the preferences left the device, and the
		// last service the SDK started carries the UNREGISTER action.
		List<Intent> started = shadowOf(app).getAllStartedServices();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", started.get(started.size() - 1).getAction());
		// The default passed is true, the opposite of the expected value, so the assertion only
		// holds if false was stored.
		assertFalse(new JsonArchive(app, "com.ad4screen.sdk.service.modules.push.PushNotification").getBoolean("isEnabled", true));

		A4S.setDoNotTrackEnabled(app, false);
		A4S.get(app).trackEvent(42L);
		assertEquals("EventWebservice", next(backEnd).path);
		// The default here is false, so only a stored true passes.
		assertTrue(new JsonArchive(app, "com.ad4screen.sdk.service.modules.push.PushNotification").getBoolean("isEnabled", false));
	}

	@Test
	public void aServiceNotAvailableErrorRetriesOnceTheBackoffHasPassed() throws Exception
	{
		startService();
		register("token-1");
		assertNothingSent(backEnd);
		// Counts the services started so far, as a baseline for checking that the error starts
		// nothing at once.
		int started = shadowOf(app).getAllStartedServices().size();
		// A SERVICE_NOT_AVAILABLE error in place of a token, as a second start of the service.
		service.withIntent(new Intent(A4SService.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE")).startCommand(0, 2);
		assertNothingSent(backEnd);
		assertEquals(started, shadowOf(app).getAllStartedServices().size());

		// a stored token: the unregistration is retried, 6 s after the first error
		ShadowSystemClock.advanceBy(Duration.ofMillis(6000));
		assertNothingSent(backEnd);
		List<Intent> retried = shadowOf(app).getAllStartedServices();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", retried.get(retried.size() - 1).getAction());
	}

	@Test
	public void pushMessageShowsANotificationAndPopupWhoseOpeningIsTracked() throws Exception
	{
		ComponentName launcher = new ComponentName(app, Screen.class);
		// Registers Screen as the launcher activity, which the notification's tap intent is
		// expected to target.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
		startService();

		// a4sid names the message, a4scontent is its text and a4spopup asks for a popup. The id
		// extra travels on in the payload of the tap intent.
		Intent message = new Intent(A4SService.ACTION_RECEIVE).putExtra("a4sid", "m1").putExtra("a4scontent", "New article").putExtra("a4spopup", "1")
				.putExtra("id", "123");
		service.withIntent(message).startCommand(0, 2);
		assertNothingSent(backEnd);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the hash of the a4sid, here "m1".hashCode().
		Notification notification = shadowOf(notifications).getNotification("m1".hashCode());
		assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()), notification.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(launcher, tap.getComponent());
		assertEquals("123", tap.getBundleExtra("com.ad4screen.sdk.extra.GCM_PAYLOAD").getString("id"));

		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(A4SPopup.class.getName(), popupIntent.getComponent().getClassName());
		A4SPopup popup = Robolectric.buildActivity(A4SPopup.class, popupIntent).setup().get();
		// The popup's layout: a LinearLayout holding the text first and then a row of buttons,
		// whose second button opens the message.
		LinearLayout content = (LinearLayout) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("New article", ((TextView) content.getChildAt(0)).getText());
		Button open = (Button) ((LinearLayout) content.getChildAt(1)).getChildAt(1);
		assertEquals("Open", open.getText());
		open.performClick();
		assertEquals(tap.getComponent(), shadowOf(popup).getNextStartedActivity().getComponent());
		// Opening from the popup starts the tap's activity and removes the notification.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// Starting Screen with the tap intent is the app opened from the notification; its resume
		// sends the open tracking with the message id as nid.
		Robolectric.buildActivity(Screen.class, tap).setup();
		BackEnd.Request opened = next(backEnd);
		assertEquals("GET PushTrackingWebservice?nid=m1", opened.method + " " + opened.path + "?" + opened.query);
	}

	@Test
	public void preferencesLocationAndTheInterruptionAnswerReachTheBackEndOfTheAppStartedAsInstalled() throws Exception
	{
		// Grants the manifest's permissions as an install does, so the location updates below can
		// reach the SDK.
		SdkTestSupport.install(app);
		// as in a new process, the application's creation binds the SDK, whose service is up and follows the location
		A4S.get(app);
		assertNothingSent(backEnd);
		backEnd.interrupt("EventWebservice", 60, Long.MAX_VALUE);
		SdkConfig.getInstance(app).setWebviewUrl(backEnd.getUrl() + "page");
		NewsServer news = AppTestSupport.start(backEnd);
		// Kept so that tearDown destroys the service started by the app.
		service = AppTestSupport.sdkService;
		assertEquals("ServiceInterruptionWebservice", next(backEnd).path);

		Bundle preferences = new Bundle();
		preferences.putInt("edition", 2);
		A4S.get(app).updateUserPreferences(preferences);
		assertTrue(next(backEnd).body.contains("<value key=\"edition\">2</value>"));

		// Consumes the token upload, so the next request taken is the location update.
		register("token-1");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.85);
		location.setLongitude(2.35);
		// The location reaches the SDK's listener, which uploads the coordinates.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		BackEnd.Request update = next(backEnd);
		assertEquals("UpdateLocationWebservice", update.path);
		assertTrue(update.body.contains("<latitude>48.85</latitude><longitude>2.35</longitude>"));

		// the stand-in's answer interrupts the event service
		A4S.get(app).trackEvent(42L);
		assertNothingSent(backEnd);
		news.stop();
	}

	@Test
	public void leadCartPurchaseAndWebviewReachTheBackEndAndWithTheWebviewStoredANewUserIdChecksInterruptions() throws Exception
	{
		startService();
		A4S.get(app).trackLead(new Lead("newsletter", "yes"));
		// Each of the three calls sends exactly one request, whose body starts with its own event
		// type and its values as JSON.
		assertTrue(next(backEnd).body.contains("<eventType>10</eventType><details><string>{\"label\":\"newsletter\",\"value\":\"yes\"}</string>"));
		A4S.get(app).trackCart(new Cart("c1", new Cart.Item("a1", "Cocoa", "food", "EUR", 2.5, 3)));
		assertTrue(next(backEnd).body.contains("<eventType>30</eventType><details><string>{\"cartId\":\"c1\",\"articleId\":\"a1\""));
		A4S.get(app).trackPurchase(new Purchase("p1", "EUR", 7.5));
		assertTrue(next(backEnd).body.contains("<eventType>50</eventType><details><string>{\"id\":\"p1\",\"currency\":\"EUR\",\"totalPrice\":7.5}</string>"));

		A4S.get(app).trackWebview(backEnd.getUrl() + "page", new String[] { backEnd.getUrl() + "seen" });
		// The webview call first triggers the interruption check, then fetches each URL of the
		// array by GET.
		assertEquals("ServiceInterruptionWebservice", next(backEnd).path);
		BackEnd.Request seen = next(backEnd);
		assertEquals("GET seen", seen.method + " " + seen.path);

		// the stored webview URL: the tracking page is posted, with no ANDROID_ID too, and the check runs again
		backEnd.interrupt("EventWebservice", 60, Long.MAX_VALUE);
		// With a webview URL stored, a new user id runs the interruption check again, and the back
		// end now interrupts the event service.
		A4S.get(app).setUserId("reader-1");
		assertEquals("ServiceInterruptionWebservice", next(backEnd).path);
		// The POST to the stored page is only visible in the SDK's log. The check is that its body
		// has empty androidid and ad2 elements.
		assertTrue(ShadowLog.getLogsForTag("A4S").stream().anyMatch(log -> log.msg.startsWith("Starting web POST request @ " + backEnd.getUrl() + "page with BODY")
				&& log.msg.contains("<androidid></androidid><ad2></ad2>")));
		A4S.get(app).trackPurchase(new Purchase("p2", "EUR", 1.0));
		// The purchase is an event, so the interruption set up above keeps it on the device.
		assertNothingSent(backEnd);
	}
}
