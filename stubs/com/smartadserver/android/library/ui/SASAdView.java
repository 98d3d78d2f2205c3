package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smartadserver.android.library.model.SASAdElement;

/**
 * Stand-in for the ad SDK's base ad view. There is no ad server: loadAd shows the loader view, then answers the
 * handler once, on the main thread, with a placeholder ad drawn as a labelled block, or with a failure when a test
 * has set sAdAvailable to false.
 */
public abstract class SASAdView extends FrameLayout {

	private static final String TAG = "SASAdView";

	/** Told once per loadAd whether an ad was loaded. */
	public interface AdResponseHandler {
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	/** Told when the ad view changes state. */
	public interface OnStateChangeListener {
		void onStateChanged(StateChangeEvent stateChangeEvent);
	}

	/** A state change of an ad view: 1 default (shown), 2 hidden. */
	public static class StateChangeEvent {
		public static final int VIEW_DEFAULT = 1;
		public static final int VIEW_HIDDEN = 2;

		private final int mType;

		public StateChangeEvent(int type) {
			mType = type;
		}

		public int getType() {
			return mType;
		}
	}

	/** Only tests set this: false makes every load fail, as when the server has no ad to give. */
	public static boolean sAdAvailable = true;

	private static int sDefaultAdLoadingTimeout = 10000;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private View mLoaderView;
	private Runnable mPendingAnswer;

	public SASAdView(Context context) {
		super(context);
	}

	public SASAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Applies to every ad view. The stand-in answers at once, so it is only logged. */
	public static void setDefaultAdLoadingTimeout(int timeout) {
		sDefaultAdLoadingTimeout = timeout;
	}

	public void setLoaderView(View loaderView) {
		mLoaderView = loaderView;
	}

	public void loadAd(final int siteId, final String pageId, final int formatId, boolean transparent, String target,
			final AdResponseHandler handler) {
		Log.i(TAG, "loadAd site " + siteId + ", page " + pageId + ", format " + formatId + ", target \"" + target
				+ "\", timeout " + sDefaultAdLoadingTimeout + " ms");
		mMainHandler.removeCallbacks(mPendingAnswer);
		removeAllViews();
		onLoadStarted();
		if (mLoaderView != null) {
			if (mLoaderView.getParent() != null) {
				((ViewGroup) mLoaderView.getParent()).removeView(mLoaderView);
			}
			addView(mLoaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mPendingAnswer = new Runnable() {
			@Override
			public void run() {
				mPendingAnswer = null;
				removeAllViews();
				if (sAdAvailable) {
					TextView ad = new TextView(getContext());
					ad.setText("Ad\nsite " + siteId + ", page " + pageId + ", format " + formatId);
					ad.setGravity(Gravity.CENTER);
					ad.setBackgroundColor(0xFFFFD54F);
					ad.setTextColor(Color.BLACK);
					addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					onLoadEnded(true);
					handler.adLoadingCompleted(new SASAdElement());
				} else {
					onLoadEnded(false);
					handler.adLoadingFailed(new Exception("No ad for site " + siteId + ", page " + pageId + ", format " + formatId));
				}
			}
		};
		mMainHandler.post(mPendingAnswer);
	}

	/** Called when a load starts, before the loader is shown. */
	protected void onLoadStarted() {
	}

	/** Called on the main thread when a load ends, before the handler is told. */
	protected void onLoadEnded(boolean loaded) {
	}

	/** Returns true when the view used the key. */
	public boolean handleKeyUpEvent(int keyCode, KeyEvent event) {
		return false;
	}

	/** Drops a pending answer and the shown ad. */
	public void onDestroy() {
		mMainHandler.removeCallbacks(mPendingAnswer);
		mPendingAnswer = null;
		removeAllViews();
	}
}
