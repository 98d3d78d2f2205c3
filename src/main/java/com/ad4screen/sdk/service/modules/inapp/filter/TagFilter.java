/*
 * Passes a rule when it names no view, or when one of its comma-separated view ids equals the
 * current view recorded in the in-app session read by load.
 */
package com.ad4screen.sdk.service.modules.inapp.filter;

import android.content.Context;

import com.ad4screen.sdk.config.DataStore;
import com.ad4screen.sdk.service.modules.inapp.InAppSession;
import com.ad4screen.sdk.service.modules.inapp.model.Message;
import com.ad4screen.sdk.service.modules.inapp.model.Rule;

/**
 * This filter matches the rule's comma separated view ids
 */
public class TagFilter implements InAppFilter
{

    private String currentView;

    @Override
    public void load(final Context c)
    {
        currentView = InAppSession.load(DataStore.getInstance(c)).currentView;
    }

    @Override
    public boolean matches(final Rule r, final Message m)
    {
        if (r.viewId != null)
        {
            // Entries are not trimmed. With "home, cart" the second entry is " cart", so a current
            // view of "cart" does not match. The first exact match returns true at once.
            final String[] list = r.viewId.split(",");
            for (int i = 0; i < list.length; i++)
            {
                if ((list[i] != null) && list[i].equals(currentView))
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

}
