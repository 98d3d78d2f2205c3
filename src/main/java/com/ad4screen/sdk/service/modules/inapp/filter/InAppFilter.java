package com.ad4screen.sdk.service.modules.inapp.filter;

import android.content.Context;

import com.ad4screen.sdk.service.modules.inapp.model.Message;
import com.ad4screen.sdk.service.modules.inapp.model.Rule;

/**
 * One condition of an in-app rule: load takes a snapshot of the state it needs, then matches decides for
 * each rule and message against that snapshot.
 */
public interface InAppFilter
{
	void load(Context context);

	boolean matches(Rule rule, Message message);
}
