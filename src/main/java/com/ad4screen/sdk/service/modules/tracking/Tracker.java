package com.ad4screen.sdk.service.modules.tracking;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.A4SService;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.analytics.Lead;
import com.ad4screen.sdk.analytics.Purchase;
import com.ad4screen.sdk.core.EventBus;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.core.Session;
import com.ad4screen.sdk.core.events.TrackingStartedEvent;
import com.ad4screen.sdk.core.events.TrackingStartedListener;
import com.ad4screen.sdk.common.PermissionChecker;
import com.ad4screen.sdk.common.UrlEncoder;
import com.ad4screen.sdk.common.persistence.JsonArchive;
import com.ad4screen.sdk.common.persistence.JsonMapper;
import com.ad4screen.sdk.service.modules.preferences.ServiceRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Tracking handler, allows to track events.
 */
public final class Tracker {
    private final A4SService.ServiceHandle service;
    private final JsonArchive preferences;

    /**
     * Default constructor
     *
     * @param service the service handle
     */
    public Tracker(A4SService.ServiceHandle service) {
        this.service = service;
        // The archive is named after this class, so the "stopped" flag persists across service
        // restarts under that name.
        this.preferences = new JsonArchive(service.getContext(), Tracker.class.getName());

        // Field initializers run before the constructor body, so trackingStartListener is already
        // non-null here even though it is declared further down.
        EventBus.getInstance().register(TrackingStartedEvent.class, this.trackingStartListener);
    }

    /**
     * The tracking listener.<br/>
     *
     * @see TrackEvent
     */
    public static interface TrackListener {
        /**
         * On track an event, this method will be fired, notifying
         * this event's id and data.
         *
         * @param eventId   the event id
         * @param eventData the event data
         */
        public void onTrack(long eventId, String[] eventData);
    }


    /**
     * The TrackEvent object used to fire to all {@link TrackListener}s,
     * to notify an event has been tracked.
     *
     * @see #track(long, String...)
     */
    public static final class TrackEvent implements EventBus.EventListener<TrackListener> {
        private long eventId;
        private String[] parameters;

        public TrackEvent(long eventId, String[] parameters) {
            super();
            this.eventId = eventId;
            this.parameters = parameters;
        }

        @Override
        public void onEvent(TrackListener listener) {
            listener.onTrack(eventId, parameters);
        }

    }

    /**
     * Track an event, given event type, and optional parameters.
     *
     * @param eventType  the event type
     * @param parameters the optional parameters
     */
    public void track(long eventType, String... parameters) {
        Log.debug("Tracker|Tracking event #" + eventType + " : [ '" + UrlEncoder.join("', '", parameters) + "' ]");

        // Listeners are notified before the stop check, so they see every event, even ones that
        // are then refused and never sent.
        EventBus.getInstance().post(new TrackEvent(eventType, parameters));

        if (isTrackingStopped()) {
            Log.debug("Tracking refused");
            return;
        }

        SdkConfig config = SdkConfig.getInstance(service.getContext());
        // The config is read at call time, and the task runs later on the service's async runner.
        service.runAsync(new EventTrackingTask(service.getContext(), config, eventType, parameters));
    }

    /**
     * Track a lead
     *
     * @param lead the lead
     */
    public void trackLead(Lead lead) {
        track(10L, JsonMapper.getInstance().toJson(lead));
    }

    /**
     * Track a cart
     *
     * @param cart the cart
     */
    public void trackCart(Cart cart) {
        track(30L, JsonMapper.getInstance().toJson(cart));
    }

    /**
     * Track a purchase
     *
     * @param purchase the purchase
     */
    public void trackPurchase(Purchase purchase) {
        track(50L, JsonMapper.getInstance().toJson(purchase));
    }


    private boolean isTrackingStopped() {
        // Defaults to false. Only onRefused in checkServiceInterruptions sets it, and this class
        // never clears it, so once set, track and start refuse for good.
        return preferences.getBoolean("stopped", false);
    }

    /**
     * Start tracking of events.
     */
    public void start() {
        Log.debug("Tracker|Tracking started");

        if (isTrackingStopped()) {
            Log.info("Tracker|Tracking refused");
            return;
        }

        SdkConfig config = SdkConfig.getInstance(service.getContext());

        // Start tasks
        service.getScheduler().start();

        // The interruption check runs only while a webview URL is configured.
        if (config.webviewUrl != null) {
            // If tracking a webview, check for interruptions
            checkServiceInterruptions();
        }
    }

    /**
     * Sends the tracking data now, e.g. once the user preferences have changed.
     */
    public void flush() {
        if (isTrackingStopped()) {
            Log.debug("Tracking refused");
            return;
        }
        service.getScheduler().start();
    }

    /**
     * The TrackingStartedListener
     * Reloads the configuration and calls {@link #start()}.
     */
    private final TrackingStartedListener trackingStartListener = new TrackingStartedListener() {

        @Override
        public void onTrackingStarted() {
            // Reload before start() so it reads the current webviewUrl rather than a stale one.
            SdkConfig.getInstance(service.getContext()).reload();

            // Start tracking
            start();
        }
    };

    /**
     * Set user id and start tracking.
     *
     * @param userId the user id.
     */
    public void setUserId(String userId) {
        SdkConfig.getInstance(service.getContext()).setUserId(userId);
        // Subject to the stopped flag like any other start.
        start();
    }

    /**
     * Track a Webview.
     *
     * @param webviewUrl the webview url.
     * @param urls       urls to request, may be null
     */
    public void trackWebview(String webviewUrl, String[] urls) {
        SdkConfig config = SdkConfig.getInstance(service.getContext());

        config.resetWebview();

        // Switch the session mode
        Session.get(service.getContext()).setMode(Session.Mode.TrackingWebview);
        // Read after resetWebview and before the new URL is set.
        String previous = config.webviewUrl;

        // Start new webview
        config.setWebviewUrl(webviewUrl);
        // The check runs only when no webview URL was set at this point, so replacing one webview
        // with another does not repeat it.
        if (previous == null) {
            // Check if interruptions
            checkServiceInterruptions();
        }

        // Track any urls
        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                // Null entries are skipped, and the rest are sent one by one.
                if (urls[i] != null) {
                    ServiceRequests.sendRequestAsync(service, urls[i]);
                }
            }
        }

        // Posted even when urls is null or empty.
        EventBus.getInstance().post(new WebviewTrackedEvent());
    }

    /**
     * Event fired when a webview is tracked, to call {@link WebviewTrackedListener#onWebviewTracked()}
     */
    public final static class WebviewTrackedEvent implements EventBus.EventListener<WebviewTrackedListener> {

        @Override
        public void onEvent(WebviewTrackedListener listener) {
            listener.onWebviewTracked();
        }

    }

    /**
     * To be notified when a webview is tracked.
     *
     * @see WebviewTrackedEvent
     */
    public static interface WebviewTrackedListener {
        /**
         * Called when a webview is tracked.
         */
        public void onWebviewTracked();
    }

    private void checkServiceInterruptions() {
        Log.debug("Tracker|Checking service interruptions");
        service.runTask(new ServiceInterruptionTask(service.getContext(), new ServiceInterruptionTask.InterruptionListener() {

            @Override
            public void onRefused() {
                // A refusal persists the stop, which blocks every later track and start.
                preferences.put("stopped", true);
            }
        }));
    }

    /**
     * Retrieve the anonymous id.
     * This method will return the anonymous id stored in the apk if any.
     * Else it will ask other apks for one, and store the one found.
     *
     * @param callback the callback to receive anonymous id.
     */
    public void getAnonymId(final A4S.Callback<String> callback) {
        final SdkConfig config = SdkConfig.getInstance(service.getContext());
        // A cached id answers at once, without a broadcast.
        if (config.anonymId != null) {
            Log.debug("Tracker|AnonymId was cached in application : " + config.anonymId);
            callback.onResult(config.anonymId);
        } else {
            // Query installed apks
            Log.debug("Tracker|No anonymId stored, querying other apps...");
            Intent query = new Intent("com.ad4screen.sdk.intent.action.QUERY");
            query.addCategory("com.ad4screen.sdk.intent.category.ANONYM_ID");

            // With an ordered broadcast, each receiving app can add entries to the "anonymId" list
            // in the result extras. This receiver runs last, on the Handler created here, so the
            // calling thread needs a Looper.
            service.getContext().sendOrderedBroadcast(query, null, new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Passing true creates an empty Bundle when none was set, so results is never
                    // null.
                    final Bundle results = getResultExtras(true);
                    final ArrayList<String> ids = results.getStringArrayList("anonymId");
                    Map<String, int[]> counts = new HashMap<String, int[]>();
                    if (ids != null) {
                        Log.debug("Tracker|" + ids.size() + " Response(s) from other apps...");

                        for (String value : ids) {
                            // split takes a regex, so the pipe is escaped. Trailing empty parts
                            // are dropped, so "abc|" gives one part and is rejected.
                            String[] parts = value.split("\\|");
                            if (parts.length != 2) {
                                Log.debug("Tracker|1 response with wrong format found...");
                                continue;
                            }

                            String id = parts[0];
                            String hash = parts[1];

                            // Only ids whose hash of the id plus the fixed suffix matches the
                            // second part are counted.
                            if (!PermissionChecker.hash(id + "ANONYM_ID_SALT_PLACEHOLDER").equals(hash)) {
                                Log.debug("Tracker|1 bad response found...");
                                continue;
                            }

                            // An int[] serves as a mutable counter, so repeat ids increment in
                            // place without a second put.
                            int[] count = counts.get(id);
                            if (count == null) {
                                counts.put(id, new int[]{1});
                            } else {
                                count[0]++;
                            }
                        }
                    }

                    Map.Entry<String, int[]> max = null;
                    for (Map.Entry<String, int[]> entry : counts.entrySet()) {
                        Log.debug("Tracker|Id '" + entry.getKey() + "' has " + entry.getValue()[0] + " occurence(s)...");
                        if (max == null) {
                            max = entry;
                        } else {
                            // Strict less-than means a tie keeps the entry already held, and
                            // HashMap iteration order decides which that is.
                            max = max.getValue()[0] < entry.getValue()[0] ? entry : max;
                        }
                    }

                    String id = null;
                    if (max != null) {
                        Log.debug("Tracker|Id '" + max.getKey() + " is probably good, using it.");
                        id = max.getKey();
                    } else {
                        // With no valid response, a random id is made. Generated ids start with
                        // "#".
                        id = "#" + UUID.randomUUID().toString();
                        Log.debug("Tracker|No good entry found, generating one : '" + id + "'.");
                    }

                    // Stored, so the next call takes the cached branch.
                    config.setAnonymId(id);
                    callback.onResult(id);
                }
            }, new Handler(), Activity.RESULT_OK, null, null);
        }
    }

}
