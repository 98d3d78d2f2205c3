package com.ad4screen.sdk.core.events;

import com.ad4screen.sdk.core.EventBus;

/**
 * Posted when tracking starts: when the service starts, and when do-not-track is cleared.
 */
public final class TrackingStartedEvent implements EventBus.EventListener<TrackingStartedListener>
{
	@Override
	public void onEvent(TrackingStartedListener listener)
	{
		listener.onTrackingStarted();
	}
}
