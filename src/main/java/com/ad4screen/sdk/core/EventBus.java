package com.ad4screen.sdk.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Delivers events to the listeners registered for their class, on the thread that posts them.
 */
public final class EventBus
{
	/**
	 * An event: it calls its listener's method.
	 * @param <L> the listener type
	 */
	public interface EventListener<L>
	{
		void onEvent(L listener);
	}

	private static EventBus instance;

	private final HashMap<Class<?>, List<Object>> listeners = new HashMap<Class<?>, List<Object>>();

	public static synchronized EventBus getInstance()
	{
		if (instance == null)
		{
			instance = new EventBus();
		}
		return instance;
	}

	public synchronized <L> void register(Class<? extends EventListener<L>> eventClass, L listener)
	{
		List<Object> registered = listeners.get(eventClass);
		if (registered == null)
		{
			registered = new ArrayList<Object>();
			listeners.put(eventClass, registered);
		}
		registered.add(listener);
	}

	@SuppressWarnings("unchecked")
	public <L> void post(EventListener<L> event)
	{
		List<Object> registered;
		synchronized (this)
		{
			// A copy, so a listener may register others while the event is delivered
			registered = listeners.get(event.getClass());
			registered = registered == null ? new ArrayList<Object>() : new ArrayList<Object>(registered);
		}
		for (Object listener : registered)
		{
			event.onEvent((L) listener);
		}
	}
}
