package com.fensaro.confectionerynews.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the main screen, in the order of the given list.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> mListFragments;

	public MainFragmentAdapter(FragmentManager fm, Context context, List<Fragment> listFragments) {
		super(fm);
		mListFragments = listFragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mListFragments.get(position);
	}

	@Override
	public int getCount() {
		return mListFragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// After the activity is recreated the pager re-attaches the fragment it restored instead of
		// the new one of the list: the list keeps the live one, so that getItem hands it back.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mListFragments.set(position, fragment);
		return fragment;
	}
}
