package com.fensaro.confectionerynews.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.fensaro.confectionerynews.AppTestSupport;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.activities.MainActivity;
import com.fensaro.confectionerynews.adapter.MainFragmentAdapter;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.model.News;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowInstrumentation;

public class NewsListsTest extends AppTestSupport.AppTest {

	@Test
	public void listsFillFromTheServerLoadMoreAtTheirEndRefreshWhenPulledAndACategoryOpensItsNews() throws Exception {
		// a touch screen, as the lists are pulled by touch
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity main = AppTestSupport.openMainScreen();
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
		MainFragmentAdapter pages = (MainFragmentAdapter) pager.getAdapter();

		// headlines: the splash's 20, then the second page at the end of the list
		ListView headlines = list(pages, 0, R.id.mylist);
		assertEquals(20, rows(headlines));
		headlines.setSelection(headlines.getCount() - 1);
		AppTestSupport.waitUntil(() -> rows(headlines) == 25);
		assertTrue(AppTestSupport.REQUESTS.toString(), AppTestSupport.REQUESTS.contains(mServer.getBaseUrl() + "getcontent/subtree?&parent=homepage&offset=20"));
		// headlines listen for no pull: pulled down from their top, they show no header and ask nothing
		headlines.setSelection(0);
		AppTestSupport.waitUntil(() -> headlines.getFirstVisiblePosition() == 0);
		AppTestSupport.REQUESTS.clear();
		pull(headlines, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE);
		assertEquals(View.GONE, headlines.findViewById(R.id.pull_to_refresh_text).getVisibility());
		pull(headlines, MotionEvent.ACTION_UP);
		AppTestSupport.settle();
		assertTrue(AppTestSupport.REQUESTS.toString(), AppTestSupport.REQUESTS.stream().noneMatch(url -> url.contains("parent=homepage")));

		pager.setCurrentItem(1);
		ListView popular = list(pages, 1, R.id.mylist);
		AppTestSupport.waitUntil(() -> rows(popular) == 10);

		// multimedia: none of its news is text; pulled down from its top, it asks the server again
		pager.setCurrentItem(2);
		ListView media = list(pages, 2, R.id.mylist);
		AppTestSupport.waitUntil(() -> rows(media) == 10);
		for (int row = 0; row < 10; row++) {
			assertNotEquals("text", ((News) media.getItemAtPosition(media.getHeaderViewsCount() + row)).getFormat());
		}
		pullAndWait(media, "parent=homepage&type=news&news=multimedia");

		// categories: 7 in 2 types; Chocolate opens its 8 news, back returns to the categories
		pager.setCurrentItem(4);
		ListView categories = list(pages, 4, R.id.list_view_categories);
		AppTestSupport.waitUntil(() -> rows(categories) == 7);
		categories.performItemClick(null, categories.getHeaderViewsCount(), 0);
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.list_news_categ) != null);
		assertEquals("Chocolate", main.getSupportActionBar().getTitle());
		ListView chocolate = (ListView) main.findViewById(R.id.list_news_categ);
		AppTestSupport.waitUntil(() -> rows(chocolate) == 8);
		pullAndWait(chocolate, "parent=101&offset=0");
		// after a refresh, more is asked from the end of the first page
		AppTestSupport.REQUESTS.clear();
		chocolate.setSelection(chocolate.getCount() - 1);
		AppTestSupport.waitUntil(() -> AppTestSupport.REQUESTS.stream().anyMatch(url -> url.contains("parent=101&")));
		assertTrue(AppTestSupport.REQUESTS.toString(), AppTestSupport.REQUESTS.stream().filter(url -> url.contains("parent=101&")).findFirst().get().endsWith("offset=20"));
		assertEquals(8, rows(chocolate));

		main.onBackPressed();
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.list_news_categ) == null);
		assertEquals(View.VISIBLE, categories.getVisibility());
	}

	@Test
	public void aNextPageMovesTheOffsetByAllItsNewsEvenThoseShownAlreadyAndTheEndOfTheListIsAskedOnce() throws Exception {
		MainActivity main = AppTestSupport.openMainScreen();
		ListView headlines = list((MainFragmentAdapter) ((ViewPager) main.findViewById(R.id.mainViewPager)).getAdapter(), 0, R.id.mylist);
		// the oldest news is published again: the second page now starts with the last news of the first
		mServer.publish(25);
		headlines.setSelection(headlines.getCount() - 1);
		AppTestSupport.waitUntil(() -> rows(headlines) == 24);
		headlines.setSelection(headlines.getCount() - 1);
		AppTestSupport.waitUntil(() -> headlineOffsets().size() > 1);
		AppTestSupport.settle();
		assertEquals(Arrays.asList("offset=20", "offset=25"), headlineOffsets());
	}

	@Test
	public void aFailedPageOrRefreshEndsItsLoadingAndTheNextScrollAsksAgainAsDoesAnOfflineScrollThatFoundNothingStored() throws Exception {
		MainActivity main = AppTestSupport.openMainScreen();
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
		MainFragmentAdapter pages = (MainFragmentAdapter) pager.getAdapter();
		pager.setCurrentItem(2);
		ListView media = list(pages, 2, R.id.mylist);
		AppTestSupport.waitUntil(() -> rows(media) == 10);
		// a next page that fails is asked again at the next scroll to the end, in multimedia as in a category (below)
		assertAsksAgainAfterAFailure(media, "news=multimedia&offset=20");

		// offline, nothing more is stored: back online, the end of the list asks the server
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		scrollToEnd(media);
		scrollToEnd(media);
		shadowOf(network).setActiveNetworkInfo(online);
		scrollToEnd(media);
		assertTrue(AppTestSupport.REQUESTS.toString(), AppTestSupport.REQUESTS.stream().anyMatch(url -> url.endsWith("news=multimedia&offset=20")));

		// a refresh of the categories that fails stops the refresh button
		pager.setCurrentItem(4);
		ListView categories = list(pages, 4, R.id.list_view_categories);
		AppTestSupport.waitUntil(() -> rows(categories) == 7);
		serverFails(true);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_refresh));
		assertNotNull(DataManager.getInstance().getRefreshButton().getActionView());
		AppTestSupport.waitUntil(() -> AppTestSupport.REQUESTS.stream().anyMatch(url -> url.endsWith("type=categories")));
		AppTestSupport.settle();
		assertNull(DataManager.getInstance().getRefreshButton().getActionView());
		serverFails(false);

		categories.performItemClick(null, categories.getHeaderViewsCount(), 0);
		AppTestSupport.waitUntil(() -> main.findViewById(R.id.list_news_categ) != null);
		ListView chocolate = (ListView) main.findViewById(R.id.list_news_categ);
		AppTestSupport.waitUntil(() -> rows(chocolate) == 8);
		assertAsksAgainAfterAFailure(chocolate, "parent=101&offset=20");
	}

	@Test
	public void aFinishedLoadingNoticeAsksTheMostPopularAgainButWithTheListEmptiedRanksTheNewsAlreadyReceived() throws Exception {
		MainActivity main = AppTestSupport.openMainScreen();
		MainFragmentAdapter pages = (MainFragmentAdapter) ((ViewPager) main.findViewById(R.id.mainViewPager)).getAdapter();
		ListView popular = list(pages, 1, R.id.mylist);
		long asked = mostPopularAskedOnNotice(main);
		assertEquals(10, rows(popular));

		// an empty ranking empties the list: the next notice asks one server request fewer
		((MostPopularFragment) pages.getItem(1)).refreshList(new ArrayList<News>());
		assertEquals(asked - 1, mostPopularAskedOnNotice(main));
		assertEquals(10, rows(popular));
	}

	/** The most-popular requests that a finished-loading notice starts, counting the screens of earlier tests that Robolectric keeps. */
	private static long mostPopularAskedOnNotice(MainActivity main) throws Exception {
		AppTestSupport.settle();
		AppTestSupport.REQUESTS.clear();
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.fensaro.finishedloadingmostpopular"));
		AppTestSupport.settle();
		return AppTestSupport.REQUESTS.stream().filter(url -> url.contains("type=mostpopularnews")).count();
	}

	/** The next page of the list, asked while the server fails, then asked again by the next scroll to its end. */
	private void assertAsksAgainAfterAFailure(ListView list, String page) throws Exception {
		AppTestSupport.settle();
		serverFails(true);
		list.setSelection(list.getCount() - 1);
		AppTestSupport.waitUntil(() -> AppTestSupport.REQUESTS.stream().anyMatch(url -> url.contains("down/") && url.endsWith(page)));
		serverFails(false);
		scrollToEnd(list);
		assertTrue(AppTestSupport.REQUESTS.toString(), AppTestSupport.REQUESTS.stream().anyMatch(url -> !url.contains("down/") && url.endsWith(page)));
	}

	/** Points the app at a path of the stand-in that answers nothing the app reads, or back at the stand-in. */
	private void serverFails(boolean fails) {
		System.setProperty("confectionerynews.server", mServer.getBaseUrl() + (fails ? "down/" : ""));
	}

	/** Scrolls to the end of the list once more, and waits until what that asks for is answered. */
	private static void scrollToEnd(ListView list) throws Exception {
		AppTestSupport.settle();
		AppTestSupport.REQUESTS.clear();
		list.setSelection(list.getCount() - 1);
		AppTestSupport.settle();
	}

	private static List<String> headlineOffsets() {
		return AppTestSupport.REQUESTS.stream().filter(url -> url.contains("parent=homepage&offset=")).map(url -> url.substring(url.lastIndexOf('&') + 1)).collect(Collectors.toList());
	}

	private static ListView list(MainFragmentAdapter pages, int page, int id) {
		return (ListView) pages.getItem(page).getView().findViewById(id);
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Pulls the list down from its top, then waits until the request ending so is answered and the header is gone. */
	private static void pullAndWait(ListView list, String request) throws Exception {
		AppTestSupport.REQUESTS.clear();
		View header = list.findViewById(R.id.pull_to_refresh_text);
		pull(list, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, header.getVisibility());
		AppTestSupport.waitUntil(() -> header.getVisibility() == View.GONE);
		assertTrue(AppTestSupport.REQUESTS.toString(), AppTestSupport.REQUESTS.stream().anyMatch(url -> url.endsWith(request)));
	}

	/** Touches the list with each action in turn: down at its top, then 400 px below. */
	private static void pull(ListView list, int... actions) {
		for (int action : actions) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 410, 0));
		}
	}
}
