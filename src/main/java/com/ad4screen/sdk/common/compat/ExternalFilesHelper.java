package com.ad4screen.sdk.common.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Android 2.2+ (API 8) external files access used by {@link CompatSelector}.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
final class ExternalFilesHelper
{
	private ExternalFilesHelper()
	{
	}

	static File getExternalFilesDir(Context c)
	{
		return c.getExternalFilesDir(null);
	}
}
