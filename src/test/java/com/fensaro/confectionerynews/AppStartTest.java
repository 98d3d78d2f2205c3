package com.fensaro.confectionerynews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.fensaro.confectionerynews.activities.MainActivity;
import com.fensaro.confectionerynews.activities.SplashScreenActivity;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.News;

import java.util.List;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private NewsServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = AppTestSupport.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void launcherOpensTheMainScreenWithTheStoredHeadlines() throws Exception {
		Activity splash = AppTestSupport.launch(AppTestSupport.launcherIntent());
		assertTrue(splash instanceof SplashScreenActivity);

		Activity main = AppTestSupport.follow();
		assertTrue(main instanceof MainActivity);
		assertTrue(splash.isFinishing());
		List<News> stored = DatabaseManager.getInstance().getAllNewsSortedByPublicationDate(20);
		assertEquals(20, stored.size());
		assertEquals("Cocoa prices ease after a strong harvest", stored.get(0).getHeadline());

		ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
		assertEquals(5, pager.getAdapter().getCount());
		ListView headlines = (ListView) main.findViewById(R.id.mylist);
		AppTestSupport.waitUntil(() -> headlines.getAdapter() != null && headlines.getAdapter().getCount() > 20);
		News first = (News) headlines.getItemAtPosition(headlines.getHeaderViewsCount());
		assertEquals(stored.get(0).getHeadline(), first.getHeadline());
	}
}
