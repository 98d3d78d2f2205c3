/*
 * Stateless helpers. They check whether a permission is granted to the caller or this process,
 * whether the active network is connected and of the Wi-Fi or mobile type, read the wall-clock
 * time, and hash text.
 */
package com.ad4screen.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Permission, connectivity, clock and hash helpers.
 */
public final class PermissionChecker
{
	private PermissionChecker()
	{
	}

	public static boolean hasPermission(Context context, String permission)
	{
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isWifiConnected(Context context)
	{
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isCellularConnected(Context context)
	{
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service gives null info, so the checks below answer false instead
		// of throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// Only the active network is examined: while mobile data is active, isWifiConnected
		// answers false.
		return info != null && info.isConnected() && info.getType() == type;
	}

	/**
	 * @return the current time in milliseconds
	 */
	public static long getTime()
	{
		return System.currentTimeMillis();
	}

	/**
	 * @return the lower-case hexadecimal SHA-256 digest of the UTF-8 text
	 */
	public static String hash(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest)
			{
				// Each byte becomes two hex digits, high nibble first. Masking with 0xF drops sign
				// extension, so byte -1 gives "ff", and the 32-byte digest gives 64 characters.
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// Java platforms must provide SHA-256 and UTF-8, so these failures are rethrown
			// unchecked rather than declared.
			throw new IllegalStateException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
