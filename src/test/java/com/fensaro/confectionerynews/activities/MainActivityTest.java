/*
 * Drives the main screen under Robolectric. The first test closes the splash interstitial, clicks
 * the tabs in a mixed order and checks the pager page and the tab highlighting each time. It then
 * refreshes the multimedia page and opens settings from the options menu, and finally makes the
 * interstitial due again. The other tests cover banner reloading on restart, the purge of old text
 * news on start, and category filtering of stored news. All tests share the DataManager and
 * DatabaseManager singletons and the inherited mServer and AppTestSupport.REQUESTS log, so
 * REQUESTS is cleared before any check that depends on which requests were made.
 */
package com.fensaro.confectionerynews.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaro.confectionerynews.AppTestSupport;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.News;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.ui.SASAdView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestSupport.AppTest {

	/**
	 * Runs after every test because sAdAvailable is static: the banner test sets it false, and
	 * without this reset later tests in the same JVM would start with no ads.
	 */
	@After
	public void tearDown() {
		SASAdView.sAdAvailable = true;
	}

	@Test
	public void tabsSwitchAndHighlightPagesTheMenuRefreshesTheVisiblePageOrOpensSettingsAndInterstitialsShowEvery30Minutes() throws Exception {
		MainActivity main = AppTestSupport.openMainScreen();
		// the interstitial from the splash, with the app's ad ids; a tap closes it
		View ad = topOfWindow(main);
		assertTrue(ad instanceof SASInterstitialView);
		assertEquals("Ad\nsite 51762, page 372731, format 18126", ((TextView) ((ViewGroup) ad).getChildAt(0)).getText().toString());
		ad.performClick();

		ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
		// tabs and labels are parallel arrays indexed by pager page, so tabs[i] and labels[i]
		// always belong to page i.
		int[] tabs = { R.id.RL_headline_cat, R.id.RL_popular_cat, R.id.RL_media_cat, R.id.RL_bookmark_cat, R.id.RL_categ_cat };
		int[] labels = { R.id.textview_headline, R.id.textview_popular, R.id.textview_multimedia, R.id.textview_favorites, R.id.textview_categories };
		// The order 4, 3, 1, 0, 2 makes each click leave a different page than the one before it.
		// It ends on page 2, the multimedia page that the refresh below acts on.
		for (int page : new int[] { 4, 3, 1, 0, 2 }) {
			main.findViewById(tabs[page]).performClick();
			assertEquals(page, pager.getCurrentItem());
			for (int tab = 0; tab < tabs.length; tab++) {
				// Exactly one tab may carry a background, the one for the clicked page. For page 4
				// only RL_categ_cat is non-null and the other four must be null.
				assertEquals(tab == page, main.findViewById(tabs[tab]).getBackground() != null);
				int colour = main.getResources().getColor(tab == page ? R.color.selected_navbar : R.color.unselected_navbar);
				assertEquals(colour, ((TextView) main.findViewById(labels[tab])).getCurrentTextColor());
			}
			// These page changes come right after the splash interstitial, so none of them may
			// show another one.
			assertFalse(topOfWindow(main) instanceof SASInterstitialView);
		}

		// refresh on the multimedia page: a spinning button until the multimedia list comes back
		AppTestSupport.waitUntil(() -> DataManager.getInstance().getNewsListMedia() != null);
		// Cleared only after the multimedia list has loaded, so the multimedia URL awaited below
		// can only come from the menu refresh.
		AppTestSupport.REQUESTS.clear();
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_refresh));
		assertEquals(main.getString(R.string.auto_refresh_started), ShadowToast.getTextOfLatestToast());
		// While loading, the refresh item holds an action view (the spinner). Once the multimedia
		// request is logged, the action view must be null again.
		assertNotNull(DataManager.getInstance().getRefreshButton().getActionView());
		AppTestSupport.waitUntil(() -> AppTestSupport.REQUESTS.contains(mServer.getBaseUrl() + "getcontent/subtree?&parent=homepage&type=news&news=multimedia"));
		assertEquals(null, DataManager.getInstance().getRefreshButton().getActionView());

		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_settings));
		// getNextStartedActivity returns the intent that the settings item started, and its
		// component names the settings screen.
		assertEquals(SettingsScreenActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// 30 minutes after the last one, the next page change shows an interstitial again
		DataManager.getInstance().setLastUpdateCommon(System.currentTimeMillis() - 1800001L);
		// Moving the last update back by 1,800,001 ms is 30 minutes (1,800,000 ms) plus 1 ms, just
		// past the threshold. This click on the headlines tab is the page change that must bring
		// back the interstitial.
		main.findViewById(tabs[0]).performClick();
		assertTrue(topOfWindow(main) instanceof SASInterstitialView);
	}

	@Test
	public void comingBackToTheMainScreenReloadsItsBanners() throws Exception {
		// No ad is available while the screen opens, so the banner container must end up GONE.
		SASAdView.sAdAvailable = false;
		MainActivity main = AppTestSupport.openMainScreen();
		View banner = main.findViewById(R.id.containerBanner);
		AppTestSupport.waitUntil(() -> true);
		assertEquals(View.GONE, banner.getVisibility());

		SASAdView.sAdAvailable = true;
		// onRestart is called directly to mimic coming back to the screen. With ads available
		// again, the banner has to turn VISIBLE.
		main.onRestart();
		AppTestSupport.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
	}

	@Test
	public void theMainScreenPurgesOldTextNewsButKeepsBookmarkedOnes() throws Exception {
		// Two text articles that differ only in the bookmark flag: 902 is bookmarked, 901 is not.
		for (int id : new int[] { 901, 902 }) {
			News news = new News();
			news.setId(id);
			news.setFormat("text");
			news.setEdition(2);
			// Publication dates are epoch seconds. 62 × 24 × 3600 = 5,356,800 s puts both articles
			// 62 days in the past.
			news.setPublicationDate((int) (System.currentTimeMillis() / 1000 - 62 * 24 * 3600));
			news.setBookmark(id == 902);
			DatabaseManager.getInstance().save(news);
		}
		AppTestSupport.openMainScreen();
		// Waits for the unbookmarked 901 to disappear; only then is the bookmarked 902 checked, so
		// the purge has run by that point.
		AppTestSupport.waitUntil(() -> DatabaseManager.getInstance().getNewsWithId(901) == null);
		assertNotNull(DatabaseManager.getInstance().getNewsWithId(902));
	}

	@Test
	public void aCategoryTakesOnlyItsOwnStoredNews() throws Exception {
		// a stored article of a category 1011, whose number holds Chocolate's 101
		News other = new News();
		other.setId(903);
		other.setFormat("text");
		other.setEdition(2);
		other.setPublicationDate((int) (System.currentTimeMillis() / 1000));
		other.setStringCategories("1011;201");
		DatabaseManager.getInstance().save(other);
		MainActivity main = AppTestSupport.openMainScreen();
		main.findViewById(R.id.RL_categ_cat).performClick();
		ListView categories = (ListView) main.findViewById(R.id.list_view_categories);
		// Waits until the list holds at least one category row beyond its header rows.
		AppTestSupport.waitUntil(() -> categories.getCount() > categories.getHeaderViewsCount());
		// Clicks the first category row after the headers; the current news list then has to hold
		// only that category's news.
		shadowOf(categories).performItemClick(categories.getHeaderViewsCount());
		List<News> chocolate = DataManager.getInstance().getCurrentNewsList();
		assertFalse(chocolate.isEmpty());
		for (News news : chocolate) {
			// Splitting on ";" and comparing whole entries means "1011;201" does not match "101",
			// whereas a substring test would. If article 903 slipped into the list, this assertion
			// would fail and print its id and categories.
			assertTrue(news.getId() + " " + news.getStringCategories(), Arrays.asList(news.getStringCategories().split(";")).contains("101"));
		}
	}

	/**
	 * Returns the decor view's last child, the view drawn on top, which is where an interstitial
	 * added to the window appears.
	 */
	private static View topOfWindow(MainActivity main) {
		ViewGroup window = (ViewGroup) main.getWindow().getDecorView();
		return window.getChildAt(window.getChildCount() - 1);
	}
}
