package com.fensaro.confectionerynews.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.adapter.GalleryFragmentAdapter;
import com.fensaro.confectionerynews.fragments.GalleryFragment;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.Gallery;
import com.fensaro.confectionerynews.model.News;

import java.util.List;

/**
 * Activity class for gallery view
 */
public class GalleryActivity extends FragmentAbstractActivity implements ViewPager.OnPageChangeListener, GalleryFragment.onGalleryTappedListener {

	private static final String TAG = "GalleryActivity";

	private ViewPager mViewPager;
	private List<Gallery> mListGallery;
	private TextView mCaption;
	private TextView mPageIndicator;
	private ScrollView mContainerText;
	private News mNews;
	private RelativeLayout mContainerGalleryBar;

	/**
	 * True while a tap has hidden the caption and gallery bar. Paging and rotation check it so
	 * they do not show those overlays again.
	 */
	private boolean mFlagTapped = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gallery);

		// Set to fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mCaption = (TextView) findViewById(R.id.text_view_caption_gallery);
		mPageIndicator = (TextView) findViewById(R.id.page_indicator);
		mContainerText = (ScrollView) findViewById(R.id.container_caption_gallery);

		// get current news
		mNews = DataManager.getInstance().getCurrentNews();

		mContainerGalleryBar = (RelativeLayout) findViewById(R.id.container_gallery_bar);

		// get List of gallery of news
		mListGallery = DatabaseManager.getInstance().getGalleryForNews(mNews);
		// set the current list of gallery on data manager
		DataManager.getInstance().setGalleryList(mListGallery);
		// set current index selected gallery on data manager
		DataManager.getInstance().setIndexForGallery(0);

		// view pager for gallery
		mViewPager = (ViewPager) findViewById(R.id.view_pager_gallery);
		// onPageChangeListener
		mViewPager.setOnPageChangeListener(this);

		GalleryFragmentAdapter galleryImageAdapter = new GalleryFragmentAdapter(getSupportFragmentManager(), mListGallery);
		mViewPager.setAdapter(galleryImageAdapter);

		// set first item for pager
		mViewPager.setCurrentItem(0);
		// Called directly so the caption and "1/n" indicator are set for the first page before any
		// swipe.
		onPageSelected(0);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {

	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only visibility changes here. The caption text stays as the last onPageSelected left it.
		if (mCaption.getText().length() != 0) {
			if (!mFlagTapped) {
				mContainerText.setVisibility(View.VISIBLE);
			}
		} else {
			if (mFlagTapped) {
				mContainerText.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onPageSelected(final int position) {
		// set caption text
		String contentText = mListGallery.get(position).getContent();

		// The caption always follows the page (a page without one clears it). The container's
		// visibility changes only while the overlays are shown: hidden ones stay hidden.
		if (contentText != null) {
			mCaption.setVisibility(View.VISIBLE);
			mCaption.setText(Html.fromHtml(contentText));
			if (!mFlagTapped) {
				mContainerText.setVisibility(View.VISIBLE);
			}
		} else {
			mCaption.setVisibility(View.INVISIBLE);
			mCaption.setText("");
			if (!mFlagTapped) {
				mContainerText.setVisibility(View.GONE);
			}
		}

		// set page number indicator
		StringBuilder sb = new StringBuilder(Integer.toString(position + 1));
		// Position is zero-based, so the third of twelve images shows "3/12".
		sb.append("/").append(Integer.toString(mListGallery.size()));
		mPageIndicator.setText(sb.toString());
	}

	/**
	 * The arrows turn one page; the pager stays within its pages.
	 */
	public void onClickRight(final View v) {
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
	}

	public void onClickLeft(final View v) {
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
	}

	/**
	 * The arrow closes the gallery the same way as the back key.
	 */
	public void onClickArrow(final View v) {
		onBackPressed();
	}

	@Override
	public void onGalleryTapped() {

		// Caption container and gallery bar hide together, and mFlagTapped records which state is
		// current. The container shows again only for a page with a caption.
		if (!mFlagTapped) {
			mContainerText.setVisibility(View.GONE);
			mContainerGalleryBar.setVisibility(View.GONE);
			mFlagTapped = true;
		} else {
			mContainerText.setVisibility(mCaption.getText().length() != 0 ? View.VISIBLE : View.GONE);
			mContainerGalleryBar.setVisibility(View.VISIBLE);
			mFlagTapped = false;
		}
	}

}
