/*
 * Checks what RefreshService does, driven through Robolectric against the main screen and the
 * local server that the base class provides. The first test loads the three pager lists, changes
 * the read state of articles in the database and on the server, then starts the service. It checks
 * the toast, that the service stops itself, that its alarm is re-armed, and that each list reloads
 * to match. The second test registers a local receiver and starts the service twice to check that
 * one refresh ends once. The third checks the toast shown while a different screen is in front.
 */
package com.fensaro.confectionerynews.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.fensaro.confectionerynews.AppTestSupport;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.activities.MainActivity;
import com.fensaro.confectionerynews.activities.SelectedEditionActivity;
import com.fensaro.confectionerynews.adapter.MainFragmentAdapter;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.News;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class RefreshServiceTest extends AppTestSupport.AppTest {

	@Test
	public void theServiceStoresTheThreeListsRearmsItsAlarmAndTheShownListsReloadOnItsBroadcasts() throws Exception {
		MainActivity main = AppTestSupport.openMainScreen();
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
		// Selecting the middle page keeps both neighbours within the ViewPager's default offscreen
		// limit of one page, so all three fragments have views for list() to read.
		pager.setCurrentItem(1);
		MainFragmentAdapter pages = (MainFragmentAdapter) pager.getAdapter();
		ListView headlines = list(pages, 0), popular = list(pages, 1), media = list(pages, 2);
		// getCount includes header and footer views, so "more than 10" waits for real rows, not
		// only the fixed ones.
		AppTestSupport.waitUntil(() -> popular.getCount() > 10 && media.getCount() > 10);
		AppTestSupport.settle();
		// since the lists were shown: two articles were read here, and article 25 was read most on the server
		for (int id : new int[] { 1, 16 }) {
			News read = DatabaseManager.getInstance().getNewsWithId(id);
			read.setAlreadySeen(true);
			DatabaseManager.getInstance().save(read);
		}
		new URL(mServer.getBaseUrl() + "getcontent/object?&id=25").openStream().close();

		long start = System.currentTimeMillis();
		// Flags 0 and start id 1; get() returns the service instance so its shadow can be asked
		// whether it stopped itself.
		RefreshService service = Robolectric.buildService(RefreshService.class).create().startCommand(0, 1).get();
		assertEquals(main.getString(R.string.auto_refresh_started), ShadowToast.getTextOfLatestToast());
		AppTestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// The last scheduled alarm is the one armed most recently, which is the service re-arming
		// itself.
		ShadowAlarmManager.ScheduledAlarm next = alarms.getScheduledAlarms().get(alarms.getScheduledAlarms().size() - 1);
		// 1800000 ms is 30 minutes, so the next refresh must fall at least half an hour after the
		// moment just before the start.
		assertTrue(next.getTriggerAtMs() >= start + 1800000L);
		// The alarm's pending intent must target RefreshService itself, so the refresh repeats.
		assertEquals(RefreshService.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());

		// The lists reload on the service's broadcast, so this waits for the popular list to put
		// article 25 first.
		AppTestSupport.waitUntil(() -> first(popular).getId() == 25);
		assertTrue(first(headlines).isAlreadySeen());
		assertEquals(16, first(media).getId());
		assertTrue(first(media).isAlreadySeen());
		// Header and footer views are subtracted so exactly 10 data rows remain; the loop then
		// checks that none of them has the "text" format.
		assertEquals(10, media.getCount() - media.getHeaderViewsCount() - media.getFooterViewsCount());
		for (int row = 0; row < 10; row++) {
			assertNotEquals("text", ((News) media.getItemAtPosition(media.getHeaderViewsCount() + row)).getFormat());
		}
	}

	@Test
	public void aStartWhileARefreshRunsJoinsItAndTheRefreshEndsOnce() throws Exception {
		AppTestSupport.openMainScreen();
		AppTestSupport.settle();
		List<Intent> ends = new ArrayList<Intent>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ends.add(intent);
			}
		}, new IntentFilter("com.fensaro.newsautorefreshed"));
		// Emptying the shared request log lets the wait below react only to requests from this
		// refresh.
		AppTestSupport.REQUESTS.clear();
		ServiceController<RefreshService> service = Robolectric.buildService(RefreshService.class).create().startCommand(0, 1);
		// the second start comes once the first refresh has its first answer
		AppTestSupport.waitUntil(() -> !AppTestSupport.REQUESTS.isEmpty());
		// A second start with id 2 arrives while the first refresh is still running.
		service.startCommand(0, 2);
		AppTestSupport.settle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Only one broadcast with the refreshed action may reach the receiver for both starts.
		assertEquals(1, ends.size());
	}

	@Test
	public void aScreenInFrontTellsThatARefreshStarted() throws Exception {
		AppTestSupport.launch(AppTestSupport.launcherIntent());
		// The launcher intent leads to SelectedEditionActivity, so that screen and not the main
		// one is in front when the service starts.
		assertTrue(AppTestSupport.follow() instanceof SelectedEditionActivity);
		Robolectric.buildService(RefreshService.class).create().startCommand(0, 1);
		// With that screen in front, the toast is the literal "refreshing".
		assertEquals("refreshing", ShadowToast.getTextOfLatestToast());
	}

	private static ListView list(MainFragmentAdapter pages, int page) {
		// Looks up the list with id mylist inside the view of the fragment at the given page
		// index.
		return (ListView) pages.getItem(page).getView().findViewById(R.id.mylist);
	}

	private static News first(ListView list) {
		// getItemAtPosition counts header views, so the first data row sits at the header count.
		return (News) list.getItemAtPosition(list.getHeaderViewsCount());
	}
}
