package com.ad4screen.sdk.common.compat;

import android.annotation.TargetApi;
import android.content.pm.PackageInfo;

/**
 * Package information access used by {@link CompatSelector}.
 */
@TargetApi(9)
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
