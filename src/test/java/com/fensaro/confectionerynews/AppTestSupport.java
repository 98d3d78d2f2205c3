package com.fensaro.confectionerynews;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.ad4screen.backend.BackEnd;
import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.SdkTestSupport;
import com.ad4screen.sdk.config.WebServices;
import com.fensaro.confectionerynews.activities.MainActivity;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;

import framework.androidapp.TestSupport;
import framework.androidapp.webservices.rest.Request;
import framework.androidapp.webservices.rest.WebServiceFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;

/**
 * Test support for the app's jobs: the news stand-in, the start of an activity from an intent as the
 * device does it, and the activities it starts in turn. Robolectric keeps static fields from one test
 * to the next, so each test starts the app's singletons afresh for its own application.
 */
public final class AppTestSupport {

	/** Starts the news stand-in, points the app at it, and starts the app's singletons afresh. */
	public static NewsServer start() throws Exception {
		return start(null);
	}

	/** The SDK's service that start(backEnd) binds the app to, for the intents the device hands it */
	public static ServiceController<A4SService> sdkService;

	/** The same, with the SDK's service bound as the system does it and pointed at the given back end. */
	public static NewsServer start(BackEnd sdkBackEnd) throws Exception {
		// an earlier test's background work ends first, or it would write into this test's database
		settle();
		NewsServer server = new NewsServer();
		System.setProperty("confectionerynews.server", server.getBaseUrl());
		SdkTestSupport.reset();
		if (sdkBackEnd != null) {
			Application app = RuntimeEnvironment.getApplication();
			System.setProperty(WebServices.URL_PROPERTY, sdkBackEnd.getUrl());
			sdkService = Robolectric.buildService(A4SService.class).create();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, A4SService.class), sdkService.get().onBind(null));
		}
		Field database = DatabaseManager.class.getDeclaredField("mInstance");
		database.setAccessible(true);
		database.set(null, null);
		for (Object singleton : new Object[] { DataManager.getInstance(), Caller.getInstance(), WebServiceFactory.getInstance() }) {
			Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			Object fresh = constructor.newInstance();
			for (Field field : singleton.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(singleton, field.get(fresh));
				}
			}
		}
		((WRBMApplication) RuntimeEnvironment.getApplication()).onApplicationCreate();
		REQUESTS.clear();
		Caller.getInstance().addOnCallerResultListener(RECORDER);
		return server;
	}

	public static Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Creates, starts and resumes the activity the intent names, with its options menu as a device makes it. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).create();
		controller.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new RoboMenu(controller.get()));
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Waits for the next activity the app starts, and launches it. */
	public static Activity follow() throws Exception {
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next.getComponent());
		return launch(next);
	}

	/** Runs what is posted to the main looper, then what background threads post to it, until the condition holds (10 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.waitUntil(condition);
	}

	/** The URL of each request the app's Caller has answered since start, with or without a result. */
	public static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();

	private static final Caller.OnCallerResultListener RECORDER = new Caller.OnCallerResultListener() {
		@Override
		public void onCallResult(Request request, Object result) {
			REQUESTS.add(request.getUrl());
		}

		@Override
		public void onCallError(Request request, Exception e) {
			REQUESTS.add(request.getUrl());
		}
	};

	/** Picks an edition on the chooser as a user does: its radio button (none for 0), then the button below them. */
	public static void chooseEdition(Activity chooser, int option) {
		if (option != 0) {
			chooser.findViewById(option).performClick();
		}
		ViewGroup screen = (ViewGroup) chooser.findViewById(R.id.radio_button_edition).getParent();
		screen.getChildAt(screen.getChildCount() - 1).performClick();
	}

	/** A later run, with the Europe edition chosen before: the launcher intent, the splash, then the main screen. */
	public static MainActivity openMainScreen() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("edition", 0).edit().putInt("curEdition", 2).commit();
		launch(launcherIntent());
		return (MainActivity) follow();
	}

	/** Base of the app's job tests: the app started afresh against its own news stand-in, stopped after each test. */
	@RunWith(RobolectricTestRunner.class)
	public abstract static class AppTest {
		protected NewsServer mServer;

		@Before
		public void startApp() throws Exception {
			mServer = start();
		}

		@After
		public void stopServer() throws Exception {
			mServer.stop();
			// what the app still runs ends now, against no server, rather than in the next test's set-up
			settle();
		}
	}

	/** The main screen of a later run (openMainScreen), its headlines listed and its loads ended. */
	public static Activity mainScreen() throws Exception {
		Activity main = openMainScreen();
		ListView headlines = (ListView) main.findViewById(R.id.mylist);
		waitUntil(() -> headlines.getAdapter() != null && headlines.getAdapter().getCount() > 20);
		settle();
		return main;
	}

	/** Taps the article at index (headers left out) of a list, and opens the screen it starts. */
	public static Activity open(ListView list, int index) throws Exception {
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + index);
		return follow();
	}

	/** Picks an item of the activity's options menu, as a tap on it does. */
	public static void select(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the app's background work (its AsyncTasks, run one after the other, and the picture loads) and what
	 * it posts back have ended.
	 */
	public static void settle() throws Exception {
		waitUntil(() -> {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			return done.await(10, TimeUnit.SECONDS) && noTaskRuns() && shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	private static boolean noTaskRuns() throws InterruptedException {
		Thread.sleep(20);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("AsyncTask #") && thread.getState() == Thread.State.RUNNABLE) {
				return false;
			}
		}
		return true;
	}
}
