package com.ad4screen.sdk.service.modules.inapp;

import com.ad4screen.sdk.config.DataStore;
import com.ad4screen.sdk.service.modules.inapp.model.states.State;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The in-app session kept in the {@link DataStore}: the events tracked, the current states by name and the
 * current view.
 */
public class InAppSession
{
	private static final String KEY = InAppSession.class.getName();

	public ArrayList<Long> eventIds = new ArrayList<Long>();

	public HashMap<String, State> states = new HashMap<String, State>();

	public String currentView;

	/**
	 * @return the kept session, or an empty one
	 */
	public static InAppSession load(DataStore store)
	{
		return store.get(InAppSession.class, KEY, new InAppSession());
	}

	public void save(DataStore store)
	{
		store.put(KEY, this);
	}
}
