package com.ad4screen.sdk.model.displayformats;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A format holding views, each with its own format, addressed by position.
 */
@JsonTypeName("com.ad4screen.sdk.model.displayformats.GroupFormat")
public class GroupFormat extends Format
{
	public static class GroupView
	{
		@JsonProperty("format")
		public Format format;
	}

	@JsonProperty("views")
	public GroupView[] views = new GroupView[0];
}
