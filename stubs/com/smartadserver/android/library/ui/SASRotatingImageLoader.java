package com.smartadserver.android.library.ui;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for the ad SDK's loading view: a plain spinning progress view, shown by an ad view while it loads.
 */
public class SASRotatingImageLoader extends ProgressBar {

	public SASRotatingImageLoader(Context context) {
		super(context);
	}
}
