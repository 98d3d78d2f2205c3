package com.ad4screen.sdk.service.modules.inapp.model.states;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ad4screen.sdk.service.modules.inapp.model.states.types.AllState;
import com.ad4screen.sdk.service.modules.inapp.model.states.types.AnyState;

import java.util.Map;

/**
 * Abstract definition of a State
 * 
 */
@JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.states.AbstractState")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({ @JsonSubTypes.Type(value = State.class), @JsonSubTypes.Type(value = RegexState.class), @JsonSubTypes.Type(value = AnyState.class),
        @JsonSubTypes.Type(value = AllState.class) })
public abstract class AbstractState
{

    /**
     * Check if the current State matches the one in the states map
     * 
     * @param states a map of all States to test with the current State
     * @return true if the State matches, false otherwise
     */
    public abstract boolean matches(Map<String, State> states);

}
