package com.fensaro.confectionerynews.helper;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.fensaro.confectionerynews.Constants;

import framework.androidapp.Log.JLogger;

/**
 * Sets up a banner that stays hidden until an ad arrives, then shows it together with its
 * container and shadow views.
 */
public class BannerHandler {
	
	private SASBannerView mBannerView;

	private ListView mListView;
	private View mHeaderPub;

	private SASAdView.AdResponseHandler mBannerResponseHandler;
	private static final String TAG = "BannerHandler";
	


	public SASAdView.AdResponseHandler initBannerView(final Context context, SASBannerView bannerView, final View containerSAS, final View backgroundShadow) {

		mBannerView = bannerView;
        // Stays hidden until adLoadingCompleted.
        mBannerView.setVisibility(View.GONE);

        


		// set a rotating circle image loader
		SASRotatingImageLoader loader = new SASRotatingImageLoader(context);
		loader.setBackgroundColor(0x66000000); // semi-transparent black background
		mBannerView.setLoaderView(loader);

        // This is a static call, so the timeout applies to every SASAdView, not just this banner.
        SASAdView.setDefaultAdLoadingTimeout(15000);

		/*
		 * Builds the ad response handler. This object will be called by the SDK to notify the success of the ad call.
		 */
		mBannerResponseHandler = new SASAdView.AdResponseHandler() {

			/**
			 * Notifies that the ad was successfully loaded.
			 */
			@Override
			public void adLoadingCompleted(SASAdElement adElement) {
                // Other screens read this flag through DataManager.
                DataManager.getInstance().setAdsEnabled(true);

                // The SDK callback may not run on the UI thread, so post queues the visibility
                // changes on the view's thread.
                mBannerView.post(new Runnable() {
                    @Override
                    public void run() {
                        containerSAS.setVisibility(View.VISIBLE);
                        backgroundShadow.setVisibility(View.VISIBLE);
                        mBannerView.setVisibility(View.VISIBLE);
                    }
                });
				JLogger.i("smartAdd", "Banner loading completed");
			}

			/**
			 * Notifies that the ad was not loaded.
			 */
			@Override
			public void adLoadingFailed(Exception e) {
                DataManager.getInstance().setAdsEnabled(false);

                // An earlier ad's container, shadow and banner hide again.
                mBannerView.post(new Runnable() {
                    @Override
                    public void run() {
                        containerSAS.setVisibility(View.GONE);
                        backgroundShadow.setVisibility(View.GONE);
                        mBannerView.setVisibility(View.GONE);
                    }
                });
				JLogger.i("smartAdd", "Banner loading failed: " + e.getMessage());
			}

		};

		return mBannerResponseHandler;
	}

	
	/**
	 * initBannerView must be called first, or mBannerView is null.
	 */
	public void loadBannerAd(){
		// SmartAdServer load banner Ad
		mBannerView.loadAd(Constants.SITE_ID, Constants.PAGE_ID, Constants.LEADERBOARD_ID, true, "", mBannerResponseHandler);
	}
	

}
