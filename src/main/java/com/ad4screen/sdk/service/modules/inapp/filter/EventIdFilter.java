/*
 * Passes a rule only when it names no event id or when its id is among the event ids of the in-app
 * session read in load. Call load first, because matches reads the list that load fills.
 */
package com.ad4screen.sdk.service.modules.inapp.filter;

import android.content.Context;

import com.ad4screen.sdk.config.DataStore;
import com.ad4screen.sdk.service.modules.inapp.InAppSession;
import com.ad4screen.sdk.service.modules.inapp.model.Message;
import com.ad4screen.sdk.service.modules.inapp.model.Rule;

import java.util.ArrayList;

/**
 * This filter matches with the event Id
 */
public class EventIdFilter implements InAppFilter
{

    private ArrayList<Long> eventIds;

    @Override
    public void load(final Context c)
    {
        eventIds = InAppSession.load(DataStore.getInstance(c)).eventIds;
    }

    @Override
    public boolean matches(final Rule r, final Message m)
    {
        // A rule with a null event id passes whatever the session holds. Otherwise the id is
        // compared by equals, so 42 passes only when 42 is in the list.
        return (r.eventId == null || eventIds.contains(r.eventId));

    }

}
