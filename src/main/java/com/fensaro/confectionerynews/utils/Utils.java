/*
 * Static helpers used across the app: joining arrays into semicolon-separated strings, stamping
 * the current time, building a non-recycling vertical list from an adapter, checking connectivity,
 * and testing whether a refresh PendingIntent for RefreshService is already registered. None of
 * the methods keeps state between calls.
 */
package com.fensaro.confectionerynews.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.fensaro.confectionerynews.services.RefreshService;

import framework.androidapp.adapter.AdvancedListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils
{
	/** TAG */
	private static final String	TAG	= "Utils";

	/**
	 * Used to convert the int array to a string
	 * 
	 * @param intTab
	 * @return
	 */
	public static String intArrayToFormatedString(int[] intTab)
	{

		// The separator goes only between items, so {1, 2, 3} gives "1;2;3"; a null or empty array
		// gives an empty string.
		StringBuilder builder = new StringBuilder();
		if(intTab != null)
		{
			for(int i = 0; i < intTab.length; i++)
			{
				builder.append(intTab[i]);
				if(i < intTab.length - 1)
				{
					builder.append(";");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Used to convert a string array to string
	 * 
	 * @param stringTab
	 * @return
	 */
	public static String stringArrayToFormatedString(String[] stringTab)
	{

		StringBuilder builder = new StringBuilder();
		if(stringTab != null)
		{
			for(int i = 0; i < stringTab.length; i++)
			{
				builder.append(stringTab[i]);
				if(i < stringTab.length - 1)
				{
					builder.append(";");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * return the actual date in string
	 * 
	 * @return
	 */
	public static String getCurrentDateInString()
	{
		// The pattern puts year, then day, then month, with a 24-hour clock, in the device's
		// default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/dd/MM HH:mm");
		return "Last update: " + sdf.format(new Date());
	}

	/**
	 * recompose string from array
	 * 
	 * @param tab
	 * @return
	 */
	public static String arrayToFormatedString(Object[] tab)
	{
		// Unlike the two methods above, tab must not be null; each element goes through
		// String.valueOf, so a null element prints as "null".
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < tab.length; i++)
		{
			builder.append(String.valueOf(tab[i]));
			if(i < tab.length - 1)
			{
				builder.append(";");
			}
		}
		return builder.toString();
	}

	public static <BuisnessObject> LinearLayout createLinearLayout(AdvancedListAdapter<BuisnessObject> adapter,
			Context context, final OnViewClickedListener listener, boolean isClickable)
	{
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// Every adapter row is built at once with no convertView or parent, so nothing is recycled
		// and the cost grows with the count.
		int count = adapter.getCount();
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		for(int i = 0; i < count; i++)
		{
			final View viewToAdd = adapter.getView(i, null, null);
			// The tag holds the position so the click handler can read it back as an Integer;
			// listener is used only when isClickable is true.
			viewToAdd.setTag(i);
			if(isClickable)
			{
				viewToAdd.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.onViewClicked((Integer) v.getTag());
					}
				});
			}
			linearLayout.addView(viewToAdd, layoutParams);
		}
		return linearLayout;
	}

	public interface OnViewClickedListener
	{
		public void onViewClicked(int position);
	}

	public static boolean isNetworkAvailable(Context cont)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static boolean doesAlarmExist(Context context, int returnCode)
	{
		// FLAG_NO_CREATE returns null instead of making a new PendingIntent, so the result is true
		// only if one for RefreshService with this request code already exists.
		PendingIntent pending = PendingIntent.getService(context, returnCode, new Intent(context, RefreshService.class),
				PendingIntent.FLAG_NO_CREATE);
		return pending == null ? false : true;
	}

}
