package com.smartadserver.android.library;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.smartadserver.android.library.ui.SASAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's interstitial: created on an Activity, it covers the whole window from loadAd on (the
 * loader, then the ad) and reports state 1 (shown) when loaded and state 2 (hidden) when the back key or a tap
 * closes it. A failed load uncovers the window with no state change.
 */
public class SASInterstitialView extends SASAdView {

	private final List<OnStateChangeListener> mStateChangeListeners = new ArrayList<OnStateChangeListener>();
	private boolean mShown;

	public SASInterstitialView(Context context) {
		super(context);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	public void addStateChangeListener(OnStateChangeListener listener) {
		mStateChangeListeners.add(listener);
	}

	@Override
	protected void onLoadStarted() {
		mShown = false;
		if (getParent() == null) {
			ViewGroup window = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
			window.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onLoadEnded(boolean loaded) {
		if (loaded) {
			mShown = true;
			notifyStateChange(StateChangeEvent.VIEW_DEFAULT);
		} else {
			detach();
		}
	}

	@Override
	public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || !mShown) {
			return false;
		}
		close();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mShown = false;
		detach();
	}

	private void close() {
		if (mShown) {
			mShown = false;
			detach();
			notifyStateChange(StateChangeEvent.VIEW_HIDDEN);
		}
	}

	private void detach() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	private void notifyStateChange(int type) {
		StateChangeEvent event = new StateChangeEvent(type);
		for (OnStateChangeListener listener : mStateChangeListeners) {
			listener.onStateChanged(event);
		}
	}
}
