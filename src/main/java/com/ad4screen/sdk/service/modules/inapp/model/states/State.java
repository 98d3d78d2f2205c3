package com.ad4screen.sdk.service.modules.inapp.model.states;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.Map;

/**
 * This state stores a name and a simple value identifying a state
 * 
 */
@JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.states.State")
public final class State extends AbstractState {
    /**
     * The name of the State
     */
    @JsonProperty("name")
    public String name;

    /**
     * The value of the State
     */
    @JsonProperty("value")
    public String value;

    /**
     * Default State constructor
     */
    public State() {
        // name and value stay null, so matches returns false until both are set.
        super();
    }

    /**
     * State constructor
     * 
     * @param name name of the State used
     * @param value value of the State used
     */
    public State(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean matches(Map<String, State> states) {
        // Obtain current state
        State state = states.get(name);

        // A name missing from the map never matches.
        if (state == null) {
            // We do not have the same status
            return false;
        }

        // Check Name and value
        if (name == null || value == null) {
            // A null name or null value never matches, even when the map holds a matching entry.
            return false;
        } else {
            if (!name.equals(state.name)) {
                return false;
            }
            // Names must match exactly, but values ignore case, so "Home" matches "HOME".
            return value.equalsIgnoreCase(state.value);
        }
    }

}
