/*
 * Feeds news articles to a ViewPager as NewsFragment pages, one per item in the list it holds.
 * Each page is built with its news item and position, and that position is also stored in
 * DataManager. Returning POSITION_NONE for every page makes the pager drop and rebuild its pages
 * whenever notifyDataSetChanged is called.
 */
package com.fensaro.confectionerynews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fensaro.confectionerynews.fragments.NewsFragment;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.model.News;

import java.util.List;

public class NewsFragmentAdapter extends FragmentPagerAdapter{

	private List<News> mNewsList;
	private final static String TAG = "NewsFragmentAdapter";
	
	/**
	 * 
	 * @param fm
	 * @param list
	 */
	public NewsFragmentAdapter(FragmentManager fm, List<News> list) {
		super(fm);
		this.mNewsList = list;
	}
	
	/*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(int position) {
    	// Update the Fragment's position
    	DataManager.getInstance().setIndexForAdapter(position);
        return new NewsFragment(this.mNewsList.get(position),position);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return mNewsList.size();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
     */
    @Override
    public int getItemPosition(Object object) {
        // Without this, FragmentPagerAdapter would keep the pages it already built, and a changed
        // news list would not show.
        return POSITION_NONE;
    }

    
}
