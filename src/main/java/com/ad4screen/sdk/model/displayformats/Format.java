package com.ad4screen.sdk.model.displayformats;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An in-app display format; its id is the path of the format in its message, like "messageId#0#1".
 */
@JsonTypeName("com.ad4screen.sdk.model.displayformats.Format")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({ @JsonSubTypes.Type(value = BoxFormat.class), @JsonSubTypes.Type(value = GroupFormat.class) })
public abstract class Format
{
	@JsonProperty("id")
	public String id;
}
