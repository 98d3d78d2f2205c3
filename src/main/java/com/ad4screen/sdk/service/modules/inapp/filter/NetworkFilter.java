/*
 * Checks a rule's network restriction against the connection state read once in load. matches
 * therefore reflects the network as it was at the last load call, not at the time of matching.
 */
package com.ad4screen.sdk.service.modules.inapp.filter;

import android.content.Context;

import com.ad4screen.sdk.common.PermissionChecker;
import com.ad4screen.sdk.service.modules.inapp.model.Message;
import com.ad4screen.sdk.service.modules.inapp.model.Rule;

/**
 * This filter handles the filtering based on the network restriction parameters
 */
public class NetworkFilter implements InAppFilter
{
    private boolean cellularAllowed, wifiAllowed;

    @Override
    public void load(final Context c)
    {
        cellularAllowed = PermissionChecker.isCellularConnected(c);
        wifiAllowed = PermissionChecker.isWifiConnected(c);
    }

    @Override
    public boolean matches(final Rule r, final Message m)
    {
        // None always passes, Cellular needs a cellular connection and Wifi needs a wifi
        // connection. Any other restriction value fails neither check and so passes.
        return ((r.networkRestriction == Rule.NetworkRestriction.None)
                || ((r.networkRestriction != Rule.NetworkRestriction.Cellular || cellularAllowed) && (r.networkRestriction != Rule.NetworkRestriction.Wifi || wifiAllowed)));
    }

}
