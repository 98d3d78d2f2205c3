/*
 * Composite state condition that holds when at least one child state matches the map, and returns
 * at the first match. With an empty child list it returns false, the opposite of AllState.
 */
package com.ad4screen.sdk.service.modules.inapp.model.states.types;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ad4screen.sdk.service.modules.inapp.model.states.AbstractState;
import com.ad4screen.sdk.service.modules.inapp.model.states.State;

import java.util.Map;

@JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.states.composites.AnyState")
public final class AnyState extends CompositeState
{
    @Override
    public boolean matches(final Map<String, State> m)
    {
        for (final AbstractState s : states)
        {
            if (s.matches(m))
            {
                return true;
            }
        }
        return false;
    }
}
