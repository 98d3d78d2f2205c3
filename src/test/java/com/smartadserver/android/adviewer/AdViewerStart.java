/*
 * Finds the ad viewer's entry among the package's launcher activities, the way a device resolves
 * them, and launches that entry through AppTestSupport. After a wait it passes the window's decor
 * view to AppStart.picture under the name AdViewerActivity.
 */
package com.smartadserver.android.adviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.fensaro.confectionerynews.AppStart;
import com.fensaro.confectionerynews.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the ad viewer as a device does, from its launcher entry, and writes a picture of its screen to
 * target/screens/. Run it with "mvn -B test -Dtest=AdViewerStart".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdViewerStart {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setPackage narrows the query to activities of this application's own package.
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			if (entry.activityInfo.name.equals(AdViewerActivity.class.getName())) {
				Activity screen = AppTestSupport.launch(new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name));
				AppTestSupport.waitUntil(() -> true);
				AppStart.picture(screen.getWindow().getDecorView(), "AdViewerActivity");
				return;
			}
		}
		// This is reached only if no launcher entry names AdViewerActivity.
		throw new AssertionError("no launcher entry for " + AdViewerActivity.class.getName());
	}
}
