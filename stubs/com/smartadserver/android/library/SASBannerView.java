package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Stand-in for the ad SDK's banner: an ad view placed in a layout, showing the loaded ad in its own bounds.
 */
public class SASBannerView extends SASAdView {

	public SASBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
