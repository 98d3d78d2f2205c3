package com.ad4screen.sdk.common.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Process;
import android.webkit.WebView;

/**
 * Android 2.0+ (API 5) methods used by {@link CompatSelector}.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
final class HandlerThreadHelper
{
	private HandlerThreadHelper()
	{
	}

	/**
	 * Starts the thread with background priority, so it does not compete with the UI thread.
	 * @return true: the thread was started
	 */
	static boolean initHandlerThread(HandlerThread handlerThread)
	{
		handlerThread.start();
		Process.setThreadPriority(handlerThread.getThreadId(), Process.THREAD_PRIORITY_BACKGROUND);
		return true;
	}

	static void postUrl(WebView webView, String url, byte[] body)
	{
		webView.postUrl(url, body);
	}
}
