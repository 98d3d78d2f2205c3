package com.ad4screen.sdk.service.modules.inapp.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.ad4screen.sdk.model.displayformats.Format;

/**
 * An in-app Message with its display statistics
 * 
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeName("com.ad4screen.sdk.service.modules.inapp.model.Message")
public class Message {
    /**
     * Format of the Message to display
     */
    @JsonProperty("format")
    public Format format;

    /**
     * Display count for this Message
     */
    @JsonProperty("displayCount")
    public int displayCount;

    /**
     * Last display timestamp
     */
    @JsonProperty("lastDisplayTime")
    public long lastDisplayTime;

}
