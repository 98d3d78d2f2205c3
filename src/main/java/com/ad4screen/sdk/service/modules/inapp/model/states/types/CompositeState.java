/*
 * Base of the composite state conditions, holding the child states that Jackson reads from the
 * "states" property. The list starts empty, so a composite without that property has no children.
 */
package com.ad4screen.sdk.service.modules.inapp.model.states.types;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ad4screen.sdk.service.modules.inapp.model.states.AbstractState;

import java.util.ArrayList;
import java.util.List;

@JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.states.composites.CompositeState")
public abstract class CompositeState extends AbstractState
{
    @JsonProperty("states")
    public List<AbstractState> states = new ArrayList<AbstractState>();
}
