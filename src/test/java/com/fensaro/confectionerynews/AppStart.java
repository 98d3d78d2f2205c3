package com.fensaro.confectionerynews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ad4screen.backend.BackEnd;
import com.ad4screen.sdk.SdkTestSupport;
import com.fensaro.confectionerynews.activities.SelectedEditionActivity;
import com.smartadserver.android.library.SASInterstitialView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device does, against the news stand-in and the SDK's back-end stand-in: the
 * launcher activity from the launcher intent, then each activity it starts, with a picture of every
 * screen in target/screens/. On the edition chooser of a first run it picks Europe, as a user would. Run it with "mvn -B test -Dtest=AppStart".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		SdkTestSupport.install(RuntimeEnvironment.getApplication());
		AppTestSupport.start(new BackEnd(0));
		Activity screen = AppTestSupport.launch(AppTestSupport.launcherIntent());
		for (int n = 1; screen != null; n++) {
			long end = System.currentTimeMillis() + 3000;
			AppTestSupport.waitUntil(() -> System.currentTimeMillis() > end
					|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			ViewGroup window = (ViewGroup) screen.getWindow().getDecorView();
			View top = window.getChildAt(window.getChildCount() - 1);
			if (top instanceof SASInterstitialView) {
				// an interstitial covers the screen: its picture, then the user's tap that closes it
				picture(window, n + "-" + screen.getClass().getSimpleName() + "-interstitial");
				top.performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			picture(window, n + "-" + screen.getClass().getSimpleName());
			if (screen instanceof SelectedEditionActivity) {
				// a first run asks for an edition: the user picks Europe
				AppTestSupport.chooseEdition(screen, R.id.europe_option);
			}
			screen = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null ? AppTestSupport.follow() : null;
		}
	}

	public static void picture(View root, String name) throws Exception {
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
