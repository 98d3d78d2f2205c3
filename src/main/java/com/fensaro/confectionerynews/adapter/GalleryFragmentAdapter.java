/*
 * Supplies gallery pages to a ViewPager, one per entry in the gallery list it is given. Each page
 * is a new GalleryFragment built with no arguments, so the page position reaches it only through
 * the DataManager singleton, where it is stored just before the fragment is created.
 */
package com.fensaro.confectionerynews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fensaro.confectionerynews.activities.GalleryActivity;
import com.fensaro.confectionerynews.fragments.GalleryFragment;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.model.Gallery;

import java.util.List;

public class GalleryFragmentAdapter extends FragmentPagerAdapter{

	GalleryActivity mGalleryActivity;
	List<Gallery> mGallery;
	
	/**
	 * 
	 * @param fm
	 * @param gallery
	 */
	public GalleryFragmentAdapter(FragmentManager fm, List<Gallery> gallery) {
		super(fm);
		this.mGallery = gallery;
	}
	
	/*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {
    	// Update the Fragment's position
    	DataManager.getInstance().setIndexForGallery(position);
        // FragmentPagerAdapter calls getItem only for pages it has not built yet, and the pager
        // may build neighbouring pages ahead of the visible one, so the stored index belongs to
        // the last page built.
        return new GalleryFragment();
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return mGallery.size();
    }
}
