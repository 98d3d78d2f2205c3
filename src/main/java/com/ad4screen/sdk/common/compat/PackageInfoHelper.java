/*
 * Reads the package's integer versionCode, widened to long. The field is deprecated on newer
 * platforms, hence the suppressed warning.
 */
package com.ad4screen.sdk.common.compat;

import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Package information access used by {@link CompatSelector}.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
final class PackageInfoHelper
{
	private PackageInfoHelper()
	{
	}

	@SuppressWarnings("deprecation")
	static long getVersionCode(PackageInfo packageInfo)
	{
		return packageInfo.versionCode;
	}
}
