/*
 * Shows one gallery image, chosen by the index stored in DataManager. The image loads
 * asynchronously behind a placeholder, and the progress bar hides when the load finishes. Taps are
 * forwarded to the host when it is a GalleryActivity.
 */
package com.fensaro.confectionerynews.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.activities.GalleryActivity;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.model.Gallery;

import framework.androidapp.views.AsyncImageView;

public class GalleryFragment extends Fragment implements AsyncImageView.OnFinishLoadingListener {

    private static final String TAG = "GalleryFragment";

    private onGalleryTappedListener mListener;

    private ProgressBar mProgressBar;

    private AsyncImageView mAsyncImg;

    /**
     * This runs when the fragment object is created, so DataManager's gallery list and index must
     * already be set; each instance keeps the image chosen at that moment.
     */
    private Gallery mCurrGallery = DataManager.getInstance().getGalleryList().get(DataManager.getInstance().getIndexForGallery());

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Only a GalleryActivity host gets a tap listener; with any other host it stays null.
        if(activity instanceof GalleryActivity) {

            mListener = (GalleryActivity)activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.activity_gallery_fragment, container, false);

        mProgressBar = (ProgressBar)v.findViewById(R.id.progress_bar_gallery_news);

        mAsyncImg = (AsyncImageView)v.findViewById(R.id.gallery_async_img);

        mAsyncImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mListener.onGalleryTapped();
            }
        });

        mAsyncImg.setOnFinishLoadingListener(this);

        // A load only starts for a non-empty image address; otherwise the placeholder is set
        // directly.
        if(mCurrGallery != null && mCurrGallery.getImage()!= null && mCurrGallery.getImage().length() >0) {

            mAsyncImg.load(mCurrGallery.getImage(), R.drawable.place_holder_grande_photo);
        }

        else {

            mAsyncImg.setImageDrawable(getResources().getDrawable(R.drawable.place_holder_grande_photo));
        }

        return v;
    }

    public interface onGalleryTappedListener {

        public abstract void onGalleryTapped();
    }

    /**
     * The loaded url is not used; the end of any load hides the progress bar and shows the image.
     */
    @Override
    public void onFinishLoading(String url) {

        mProgressBar.setVisibility(View.GONE);

        mAsyncImg.setVisibility(View.VISIBLE);

    }
}
