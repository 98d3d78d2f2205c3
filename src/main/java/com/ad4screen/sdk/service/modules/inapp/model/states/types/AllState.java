/*
 * Composite state condition that holds only when every child state matches the same map, and stops
 * at the first mismatch. With an empty child list the loop never runs, so it returns true.
 */
package com.ad4screen.sdk.service.modules.inapp.model.states.types;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ad4screen.sdk.service.modules.inapp.model.states.AbstractState;
import com.ad4screen.sdk.service.modules.inapp.model.states.State;

import java.util.Map;

@JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.states.composites.AllState")
public final class AllState extends CompositeState
{
    @Override
    public boolean matches(final Map<String, State> m)
    {
        for (final AbstractState s : states)
        {
            if (!s.matches(m))
            {
                return false;
            }
        }
        return true;
    }
}
