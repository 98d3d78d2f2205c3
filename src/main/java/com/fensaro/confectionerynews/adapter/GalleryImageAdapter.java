/*
 * Pages through gallery images in a ViewPager without fragments. Each page is an AsyncImageView
 * created on demand, added to the pager's container, and removed again when the pager drops that
 * page. The view itself is returned as the page key, which is why isViewFromObject compares the
 * view with that object.
 */
package com.fensaro.confectionerynews.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.model.Gallery;

import framework.androidapp.views.AsyncImageView;

import java.util.List;

public class GalleryImageAdapter extends PagerAdapter{

	List<Gallery> mGallery;
	
	/**
	 * 
	 * @param gallery
	 */
	public GalleryImageAdapter(List<Gallery> gallery) {
		this.mGallery = gallery;
	}
	
	@Override
	public int getCount() {
		return mGallery.size();
	}
	 
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

		AsyncImageView wrappedImageView = new AsyncImageView(container.getContext());	
    	// An entry whose image is null still gets a page, but it is an empty view with nothing
    	// loaded.
    	if(mGallery.get(position).getImage() != null) {
			wrappedImageView.load(mGallery.get(position).getImage(), R.drawable.logo_header);
    	}
    	container.addView(wrappedImageView);
        return wrappedImageView;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((AsyncImageView) object);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
