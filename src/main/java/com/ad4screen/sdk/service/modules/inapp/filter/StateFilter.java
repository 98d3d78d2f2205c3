/*
 * Passes a rule when it has no state condition or when that condition matches the state map of the
 * in-app session read in load. Composite conditions such as AllState and AnyState test their
 * children against this same map.
 */
package com.ad4screen.sdk.service.modules.inapp.filter;

import android.content.Context;

import com.ad4screen.sdk.config.DataStore;
import com.ad4screen.sdk.service.modules.inapp.InAppSession;
import com.ad4screen.sdk.service.modules.inapp.model.Message;
import com.ad4screen.sdk.service.modules.inapp.model.Rule;
import com.ad4screen.sdk.service.modules.inapp.model.states.State;

import java.util.HashMap;

/**
 * This filter checks the current state
 */
public class StateFilter implements InAppFilter
{
    HashMap<String,State> states;

    @Override
    public void load(final Context c)
    {
        states = InAppSession.load(DataStore.getInstance(c)).states;
    }

    @Override
    public boolean matches(final Rule r, final Message m)
    {
        return (r.state == null || r.state.matches(states));
    }

}
