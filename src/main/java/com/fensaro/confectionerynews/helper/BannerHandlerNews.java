package com.fensaro.confectionerynews.helper;

import android.content.Context;
import android.view.View;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.fensaro.confectionerynews.Constants;

import framework.androidapp.Log.JLogger;

/**
 * Variant for a single container view. A failed load hides the banner and its container again, and
 * the shared ads flag in DataManager is left untouched.
 */
public class BannerHandlerNews {

    private SASBannerView mBannerView;

    private SASAdView.AdResponseHandler mBannerResponseHandler;
    private View mContainerBanner;

    private static final String TAG = "BannerHandler";


    public SASAdView.AdResponseHandler initBannerView(final Context context, SASBannerView bannerView, final View newsBanner) {

        mContainerBanner = newsBanner;
        mBannerView = bannerView;
        // Hidden until an ad has loaded.
        mBannerView.setVisibility(View.GONE);


         // set a rotating circle image loader
        SASRotatingImageLoader loader = new SASRotatingImageLoader(context);
        loader.setBackgroundColor(0x66000000); // semi-transparent black background
        mBannerView.setLoaderView(loader);

        // This is a static call and applies to every SASAdView in the process.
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

                // post moves the visibility changes onto the view's thread, since the SDK callback
                // may come from elsewhere.
                mBannerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mBannerView.setVisibility(View.VISIBLE);
                                            mContainerBanner.setVisibility(View.VISIBLE);
                                        }
                                    });
                JLogger.i("smartAdd", "Banner loading completed");
            }

            /**
             * Notifies that the ad was not loaded.
             */
            @Override
            public void adLoadingFailed(Exception e) {
                // Hides the banner and its container again, for example when a reused view showed an
                // earlier ad.
                mBannerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mBannerView.setVisibility(View.GONE);
                        mContainerBanner.setVisibility(View.GONE);
                    }
                });
                JLogger.i("smartAdd", "Banner loading failed: " + e.getMessage());
            }

        };

        return mBannerResponseHandler;
    }


    /**
     * Only valid after initBannerView has set mBannerView and the handler.
     */
    public void loadBannerAd(){
        // SmartAdServer load banner Ad
        mBannerView.loadAd(Constants.SITE_ID, Constants.PAGE_ID, Constants.LEADERBOARD_ID, true, "", mBannerResponseHandler);
    }


}
