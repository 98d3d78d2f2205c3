/*
 * Passes a rule that has no delay, or one whose message was last displayed at least delay seconds
 * before the time captured in load.
 */
package com.ad4screen.sdk.service.modules.inapp.filter;

import android.content.Context;

import com.ad4screen.sdk.common.PermissionChecker;
import com.ad4screen.sdk.service.modules.inapp.model.Message;
import com.ad4screen.sdk.service.modules.inapp.model.Rule;

/**
 * This filter checks the delay, in seconds, configured on a rule
 */
public class TimeFilter implements InAppFilter
{

    private long now;

    @Override
    public void load(final Context c)
    {
        now = PermissionChecker.getTime();
    }

    @Override
    public boolean matches(final Rule r, final Message m)
    {
        // The difference is divided by 1000 with truncation. A gap of 4999 leaves 4 and fails a
        // delay of 5, while a gap of 5000 gives 5 and passes.
        return (r.delay == null || ((now - m.lastDisplayTime) / 1000) >= r.delay);
    }

}
