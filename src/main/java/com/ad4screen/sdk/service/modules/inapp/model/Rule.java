package com.ad4screen.sdk.service.modules.inapp.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ad4screen.sdk.service.modules.inapp.model.states.AbstractState;

import java.util.Date;

/**
 * An in-app display Rule
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.Rule")
public class Rule {

    /**
     * Type info is written as a property, the same as the other model types.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
    @JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.Rule.LocationRestriction")
    public static class LocationRestriction {

        /**
         * Primitive doubles keep 0 when the JSON has no value. The same applies to longitude and
         * radius.
         */
        @JsonProperty("latitude")
        public double latitude;

        @JsonProperty("longitude")
        public double longitude;

        @JsonProperty("radius")
        public double radius;

    }

    /**
     * Unlike the other types here, the enum's type id is wrapped in an array around the value. The
     * rule's field defaults to None when it is not deserialized.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_ARRAY)
    @JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.Rule.NetworkRestriction")
    public static enum NetworkRestriction
    {
        /**
         * No restriction
         */
        None,

        Cellular,

        Wifi
    }

    /**
     * Rule's unique Id
     */
    @JsonProperty("id")
    public String id;

    /**
     * An optional Rule's state
     */
    @JsonProperty("state")
    public AbstractState state;

    /**
     * Start date of the Rule
     */
    @JsonProperty("startDate")
    public Date startDate;

    /**
     * End date of the Rule
     */
    @JsonProperty("endDate")
    public Date endDate;

    /**
     * Rule's priority
     */
    @JsonProperty("priority")
    public int priority;

    /**
     * Display capping
     */
    @JsonProperty("capping")
    public Integer capping;

    /**
     * Display delay
     */
    @JsonProperty("delay")
    public Integer delay;

    /**
     * Location restriction on this rule
     */
    @JsonProperty("location")
    public LocationRestriction location;

    /**
     * Network restriction on this rule
     * 
     * @see NetworkRestriction
     */
    @JsonProperty("networkRestriction")
    public NetworkRestriction networkRestriction = NetworkRestriction.None;

    /**
     * Event for which the message is displayed only once
     */
    @JsonProperty("displayOnlyOnceByEvent")
    public String displayOnlyOnceByEvent;

    /**
     * The view Id used by this Rule
     */
    @JsonProperty("viewId")
    public String viewId;

    /**
     * The event Id used by this Rule
     */
    @JsonProperty("eventId")
    public Long eventId;

    /**
     * Transient retry counter, not serialized
     */
    public transient int retryCount;
}
