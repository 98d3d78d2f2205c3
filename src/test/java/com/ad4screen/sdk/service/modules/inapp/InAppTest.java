/*
 * Robolectric tests of the in-app model and filters. An InAppConfig read from JSON must find a
 * message and a format by the id of any nested format. Merging an update must keep the message
 * objects while taking the new formats and rules. Each InAppFilter loads the saved session,
 * network and time, and must accept a rule that fits them and reject it once one condition no
 * longer fits.
 */
package com.ad4screen.sdk.service.modules.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ad4screen.sdk.SdkTestSupport;
import com.ad4screen.sdk.common.persistence.JsonMapper;
import com.ad4screen.sdk.config.DataStore;
import com.ad4screen.sdk.model.displayformats.Format;
import com.ad4screen.sdk.service.modules.inapp.filter.EventIdFilter;
import com.ad4screen.sdk.service.modules.inapp.filter.InAppFilter;
import com.ad4screen.sdk.service.modules.inapp.filter.NetworkFilter;
import com.ad4screen.sdk.service.modules.inapp.filter.StateFilter;
import com.ad4screen.sdk.service.modules.inapp.filter.TagFilter;
import com.ad4screen.sdk.service.modules.inapp.filter.TimeFilter;
import com.ad4screen.sdk.service.modules.inapp.model.InAppConfig;
import com.ad4screen.sdk.service.modules.inapp.model.Message;
import com.ad4screen.sdk.service.modules.inapp.model.Rule;
import com.ad4screen.sdk.service.modules.inapp.model.states.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class InAppTest
{
	// "@M." and "@F." stand for the model and display format packages
	private static final String CONFIG = "{'@type':'@M.InAppConfig','rules':[{'@type':'@M.Rule','id':'r1','eventId':7,'viewId':'home,news','delay':60,"
			+ "'networkRestriction':['@M.Rule.NetworkRestriction','Wifi'],'state':{'@type':'@M.states.composites.AllState','states':["
			+ "{'@type':'@M.states.State','name':'edition','value':'EU'},{'@type':'@M.states.composites.AnyState','states':["
			+ "{'@type':'@M.states.RegexState','name':'lang','regex':'en.*'},{'@type':'@M.states.State','name':'lang','value':'fr'}]}]}}],"
			+ "'messages':{'m':{'@type':'@M.Message','displayCount':2,'format':{'@type':'@F.GroupFormat','id':'m','views':["
			+ "{'format':{'@type':'@F.BoxFormat','id':'m#0','content':{'@type':'@F.BoxFormat','id':'m#0#1'}}},"
			+ "{'format':{'@type':'@F.GroupFormat','id':'m#1'}}]}}}}";

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Turns the compact JSON into the real one: single quotes become double quotes, and the two
	 * prefixes become full package names.
	 */
	private static InAppConfig read(String json)
	{
		return JsonMapper.getInstance().readValue(InAppConfig.class, json.replace('\'', '"').replace("@M.", "com.ad4screen.sdk.service.modules.inapp.model.")
				.replace("@F.", "com.ad4screen.sdk.model.displayformats."));
	}

	@Before
	public void setUp()
	{
		SdkTestSupport.reset();
	}

	@Test
	public void configReadFromJsonFindsMessagesAndFormatsAndMerges()
	{
		InAppConfig config = read(CONFIG);
		// A nested format's id finds the message that owns it, the same object as its top-level id
		// "m".
		Message message = config.getMessage("m#0#1");
		assertSame(message, config.getMessage("m"));
		// getState returns the format with that id at any depth, and null for an unknown id.
		assertEquals("m#0#1", config.getState("m#0#1").id);
		assertEquals("m#1", config.getState("m#1").id);
		assertNull(config.getState("m#2"));
		assertNull(config.getMessage("x#0"));

		// the merge keeps the kept message's statistics and takes the new format and rules
		InAppConfig update = read(CONFIG.replace("'id':'m#1'", "'id':'m#1b'").replace("'r1'", "'r2'"));
		config.merge(update);
		assertSame(message, config.getMessage("m"));
		assertEquals(2, message.displayCount);
		Format second = update.getMessage("m").format;
		assertSame(second, config.getState("m"));
		// The rules are replaced by the update's, so r1 is gone.
		assertEquals("r2", config.rules[0].id);
	}

	@Test
	public void filtersDecideOnTheRuleAgainstTheSessionTimeAndNetwork()
	{
		Rule rule = read(CONFIG).rules[0];
		Message message = new Message();
		// The last display was 61 s ago, which the time filter accepts; 2 s later, below, it is 59
		// s ago and rejected.
		message.lastDisplayTime = System.currentTimeMillis() - 61000;
		InAppSession session = new InAppSession();
		// Matches the rule's eventId of 7.
		session.eventIds.add(7L);
		// The rule asks for "EU", so StateFilter is expected to match the session's "eu"
		// regardless of case. "en-GB" satisfies the any-state through the regex en.*.
		session.states.put("edition", new State("edition", "eu"));
		session.states.put("lang", new State("lang", "en-GB"));
		// "news" is one of the rule's comma-separated views, home and news.
		session.currentView = "news";
		session.save(DataStore.getInstance(context));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Clears the singletons, DataStore included, so each filter reads the saved session from
		// storage and not from memory.
		SdkTestSupport.reset();

		InAppFilter[] filters = { new TimeFilter(), new NetworkFilter(), new EventIdFilter(), new StateFilter(), new TagFilter() };
		for (InAppFilter filter : filters)
		{
			filter.load(context);
			// The filter's class name labels the failure.
			assertTrue(filter.getClass().getSimpleName(), filter.matches(rule, message));
		}

		// From here on, each change breaks one condition and is checked against the one filter it
		// concerns.
		message.lastDisplayTime += 2000;
		assertFalse(filters[0].matches(rule, message));
		rule.networkRestriction = Rule.NetworkRestriction.Cellular;
		assertFalse(filters[1].matches(rule, message));
		rule.eventId = 8L;
		assertFalse(filters[2].matches(rule, message));
		session.states.put("lang", new State("lang", "de"));
		// The state filter read the session when it loaded, so the change must be saved and the
		// filter loaded again to be seen.
		session.save(DataStore.getInstance(context));
		filters[3].load(context);
		assertFalse(filters[3].matches(rule, message));
		// The view list no longer contains "news", the session's current view.
		rule.viewId = "home";
		assertFalse(filters[4].matches(rule, message));
	}
}
