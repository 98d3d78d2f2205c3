/*
 * A format that wraps one nested format, which Jackson reads and writes under its type name.
 */
package com.ad4screen.sdk.model.displayformats;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A format holding one content format.
 */
@JsonTypeName("com.ad4screen.sdk.model.displayformats.BoxFormat")
public class BoxFormat extends Format
{
	/**
	 * The nested format may itself be a BoxFormat or a GroupFormat.
	 */
	@JsonProperty("content")
	public Format content;
}
