package com.ad4screen.sdk.core.events;

/**
 * To be notified when tracking starts.
 */
public interface TrackingStartedListener
{
	void onTrackingStarted();
}
