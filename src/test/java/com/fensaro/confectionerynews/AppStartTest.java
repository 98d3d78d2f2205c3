package com.fensaro.confectionerynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.fensaro.confectionerynews.activities.MainActivity;
import com.fensaro.confectionerynews.activities.SelectedEditionActivity;
import com.fensaro.confectionerynews.activities.SplashScreenActivity;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.News;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestSupport.AppTest {

	@Test
	public void firstRunAsksForTheEditionThenTheSplashLoadsTheHeadlinesAndLaterRunsGoStraightToTheMainScreen() throws Exception {
		Activity splash = AppTestSupport.launch(AppTestSupport.launcherIntent());
		assertTrue(splash instanceof SplashScreenActivity);
		Activity chooser = AppTestSupport.follow();
		assertTrue(chooser instanceof SelectedEditionActivity);
		// The splash finishes itself as it hands over to the chooser, so back does not return to
		// it.
		assertTrue(splash.isFinishing());
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.selected_edition_information).getVisibility());

		// OK with no edition picked: a warning, and the chooser stays
		AppTestSupport.chooseEdition(chooser, 0);
		// Option 0 clicks no radio button, only the button below the choices.
		assertEquals(chooser.getString(R.string.please_choose_an_edition), ShadowToast.getTextOfLatestToast());
		assertFalse(chooser.isFinishing());
		// No intent is queued, so the chooser started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		AppTestSupport.chooseEdition(chooser, R.id.europe_option);
		assertTrue(chooser.isFinishing());
		// After the choice the splash runs again, this time to load the headlines before the main
		// screen opens.
		assertTrue(AppTestSupport.follow() instanceof SplashScreenActivity);
		Activity main = AppTestSupport.follow();
		assertTrue(main instanceof MainActivity);
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
		assertEquals(5, pager.getAdapter().getCount());

		// the headlines the splash stored carry the chosen edition, and the main screen's categories save keeps them
		AppTestSupport.waitUntil(() -> DatabaseManager.getInstance().getCategoriesOrderByNumberInWebServices().size() == 7);
		// The 20 newest by publication date; the Europe option stores edition 2, the value the
		// later runs write to the preferences.
		List<News> stored = DatabaseManager.getInstance().getAllNewsSortedByPublicationDate(20);
		assertEquals(20, stored.size());
		assertEquals(2, stored.get(0).getEdition());
		assertEquals("Cocoa prices ease after a strong harvest", stored.get(0).getHeadline());
		ListView headlines = (ListView) main.findViewById(R.id.mylist);
		// The adapter count includes the list's header and footer views, so a count above 20 means
		// the 20 stored headlines are listed.
		AppTestSupport.waitUntil(() -> headlines.getAdapter() != null && headlines.getAdapter().getCount() > 20);
		// Positions count header views first, so the first article sits right after them.
		News first = (News) headlines.getItemAtPosition(headlines.getHeaderViewsCount());
		assertEquals(stored.get(0).getHeadline(), first.getHeadline());

		// The edition is now stored, so a new launch skips the chooser and the splash opens the
		// main screen.
		AppTestSupport.launch(AppTestSupport.launcherIntent());
		assertTrue(AppTestSupport.follow() instanceof MainActivity);
	}

	@Test
	public void withTheServerUnreachableTheSplashWarnsAndOpensTheMainScreenFromTheDatabase() throws Exception {
		// an earlier run's splash stored the headlines
		RuntimeEnvironment.getApplication().getSharedPreferences("edition", 0).edit().putInt("curEdition", 2).commit();
		// The earlier run: edition 2 is already in the preferences, so the splash loads the
		// headlines and goes on without a chooser.
		AppTestSupport.launch(AppTestSupport.launcherIntent());
		// getNextStartedActivity removes the intent it returns, so waiting on it lets that splash
		// finish storing and also empties the queue that follow() reads later.
		AppTestSupport.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		// a new process, with the server unreachable
		AppTestSupport.start().stop();

		// This launch runs after start() has renewed the app's singletons and the new server has
		// been stopped, so only the database is left to supply headlines.
		AppTestSupport.launch(AppTestSupport.launcherIntent());
		Activity main = AppTestSupport.follow();
		assertTrue(main instanceof MainActivity);
		assertEquals(main.getString(R.string.no_internet_available), ShadowToast.getTextOfLatestToast());
		ListView headlines = (ListView) main.findViewById(R.id.mylist);
		// Header and footer views are taken off the count, leaving just the articles read from the
		// database.
		assertEquals(20, headlines.getCount() - headlines.getHeaderViewsCount() - headlines.getFooterViewsCount());
		News first = (News) headlines.getItemAtPosition(headlines.getHeaderViewsCount());
		assertEquals("Cocoa prices ease after a strong harvest", first.getHeadline());
	}
}
