/*
 * Turns a WebView's built-in zoom controls and its wide viewport on or off by writing directly to
 * its settings. Each method changes only the one setting it names.
 */
package com.ad4screen.sdk.common.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

/**
 * Android 2.1+ (API 7) WebView settings used by {@link CompatSelector}.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
final class WebViewZoomHelper
{
	private WebViewZoomHelper()
	{
	}

	static void setBuiltInZoomControls(WebView webView, boolean support)
	{
		webView.getSettings().setBuiltInZoomControls(support);
	}

	static void setUseWideViewPort(WebView webView, boolean support)
	{
		webView.getSettings().setUseWideViewPort(support);
	}
}
