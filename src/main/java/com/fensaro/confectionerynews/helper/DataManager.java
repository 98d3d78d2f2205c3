/*
 * Holds the app's shared in-memory state in one lazily built object: news lists, gallery photos,
 * selected indexes, the current news item, category types, update stamps, push flags and display
 * settings. Every caller reaches it through getInstance, so a value one screen sets is what any
 * other screen later reads, for as long as the class stays loaded. Each setter stores the
 * reference it is given and each getter returns that same reference, so a list changed after it is
 * set is also changed here. Values start at Java defaults, except ads, which start enabled.
 */
package com.fensaro.confectionerynews.helper;

import com.actionbarsherlock.view.MenuItem;
import com.fensaro.confectionerynews.model.CategoriesType;
import com.fensaro.confectionerynews.model.Gallery;
import com.fensaro.confectionerynews.model.News;

import java.util.List;

public class DataManager {

    private static final String TAG = "DataManager";

    /**
     * Starts as true, so ads count as enabled until setAdsEnabled(false) is called.
     */
    private boolean mAdsEnabled = true;

    /**
     * Stays 0 until setCurrentIndex is called; no bounds are kept here, so the caller must keep it
     * within the list it indexes.
     */
    private int mCurrentIndex;

    /**
     * List of news
     */
    private List<News> mCurrentNewsList;

    /**
     * Index for adapter
     */
    private int mIndexForAdapter;

    /**
     * List of news headline
     */
    private List<News> mNewsListHeadLine;
    /**
     * Null until setNewsListMedia is called, like every list and array field here, so readers must
     * handle null before the first set.
     */
    private List<News> mNewsListMedia;

    /**
     * Index for gallery
     */
    private int mIndexForGallery;

    /**
     * List of photos for gallery
     */
    private List<Gallery> mGalleryList;

    private String mCurrentSection;
    /**
     * Keeps the ActionBarSherlock menu item itself, so any code holding the singleton reaches the
     * same button.
     */
    private MenuItem mRefreshButton;
    private CategoriesType[] mCategoryTypeArray;
    private News mCurrentNews;
    private int mSizeDetailNews;
    /**
     * Set explicitly to 0, which is also the default for an int field.
     */
    private int mTextSize = 0;
    /**
     * Held as a long, unlike the three other update fields below, which are strings stored as
     * given.
     */
    private long mLastUpdateCommon;
    private boolean mDisplayRelatedNews;

    /**
     * Used by push
     */
    private String mIdNewsFromPush;
    /**
     * False until set, matching the boolean default.
     */
    private boolean mIsPushNewsDisplay;
    private String mLastUpdateHeadline;
    private String mLastUpdateMostPopular;
    private String mLastUpdateMedia;
    private int mPrefValue;
    private int mCatToDisplay;

    public boolean isAdsEnabled() {
        return mAdsEnabled;
    }

    public void setAdsEnabled(boolean pAdsEnabled) {
        this.mAdsEnabled = pAdsEnabled;
    }

    public MenuItem getRefreshButton() {
        return mRefreshButton;
    }

    public void setRefreshButton(MenuItem pRefreshButton) {
        this.mRefreshButton = pRefreshButton;
    }

    public long getLastUpdateCommon() {
        return mLastUpdateCommon;
    }

    public void setLastUpdateCommon(long lastUpdateCommon) {
        this.mLastUpdateCommon = lastUpdateCommon;
    }

    public int getIndexForGallery() {
        return mIndexForGallery;
    }

    public void setIndexForGallery(int pIndexForGallery) {
        this.mIndexForGallery = pIndexForGallery;
    }

    public List<Gallery> getGalleryList() {
        return mGalleryList;
    }

    public void setGalleryList(List<Gallery> pGalleryList) {
        this.mGalleryList = pGalleryList;
    }

    public String getIdNewsFromPush() {
        return mIdNewsFromPush;
    }

    public void setIdNewsFromPush(String pIdNewsFromPush) {
        this.mIdNewsFromPush = pIdNewsFromPush;
    }

    public boolean isIsPushNewsDisplay() {
        return mIsPushNewsDisplay;
    }

    public void setIsPushNewsDisplay(boolean pIsPushNewsDisplay) {
        this.mIsPushNewsDisplay = pIsPushNewsDisplay;
    }

    public String getLastUpdateHeadline() {
        return mLastUpdateHeadline;
    }

    public void setLastUpdateHeadline(String pLastUpdateHeadline) {
        this.mLastUpdateHeadline = pLastUpdateHeadline;
    }

    public String getLastUpdateMostPopular() {
        return mLastUpdateMostPopular;
    }

    public void setLastUpdateMostPopular(String pLastUpdateMostPopular) {
        this.mLastUpdateMostPopular = pLastUpdateMostPopular;
    }

    public String getLastUpdateMedia() {
        return mLastUpdateMedia;
    }

    public void setLastUpdateMedia(String pLastUpdateMedia) {
        this.mLastUpdateMedia = pLastUpdateMedia;
    }

    public void setCategoryTypeArray(CategoriesType[] pCategoryTypeArray) {
        this.mCategoryTypeArray = pCategoryTypeArray;
    }

    public int getCatToDisplay() {
        return mCatToDisplay;
    }

    public void setCatToDisplay(int pCatToDisplay) {
        this.mCatToDisplay = pCatToDisplay;
    }

    public int getPrefValue() {
        return mPrefValue;
    }

    public void setPrefValue(int pPrefValue) {
        this.mPrefValue = pPrefValue;
    }

    public boolean isDisplayRelatedNews() {
        return mDisplayRelatedNews;
    }

    public void setDisplayRelatedNews(boolean pDisplayRelatedNews) {
        this.mDisplayRelatedNews = pDisplayRelatedNews;
    }

    public int getIndexForAdapter() {
        return mIndexForAdapter;
    }

    public void setIndexForAdapter(int pIndexForAdapter) {
        this.mIndexForAdapter = pIndexForAdapter;
    }

    public List<News> getCurrentNewsList() {
        return mCurrentNewsList;
    }

    public void setCurrentNewsList(List<News> pCurrentNewsList) {
        this.mCurrentNewsList = pCurrentNewsList;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int pCurrentIndex) {
        this.mCurrentIndex = pCurrentIndex;
    }

    public List<News> getNewsListMedia() {
        return mNewsListMedia;
    }

    public void setNewsListMedia(List<News> pNewsListMedia) {
        this.mNewsListMedia = pNewsListMedia;
    }

    /**
     * Private, so the holder below is the only place an instance is made.
     */
    private DataManager() {
    }

    /**
     * Loads DataManagerHolder on the first call; the JVM runs its static initializer once, so
     * every call, from any thread, returns the same instance without explicit locking.
     */
    public static DataManager getInstance() {
        return DataManagerHolder.INSTANCE;
    }

    public List<News> getNewsListHeadLine() {
        return mNewsListHeadLine;
    }

    public void setNewsListHeadLine(List<News> pNewsListHeadLine) {
        this.mNewsListHeadLine = pNewsListHeadLine;
    }

    public News getCurrentNews() {
        return mCurrentNews;
    }

    public void setCurrentNews(News pCurrentNews) {
        this.mCurrentNews = pCurrentNews;
    }

    public int getSizeDetailNews() {
        return mSizeDetailNews;
    }

    public void setSizeDetailNews(int sizeDetailNews) {
        this.mSizeDetailNews = sizeDetailNews;
    }

    public CategoriesType[] getCategoryTypeArray() {
        return mCategoryTypeArray;
    }


    public String getCurrentSection() {
        return mCurrentSection;
    }

    public void setCurrentSection(String pCurrentSection) {
        this.mCurrentSection = pCurrentSection;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
    }

    /**
     * The nested holder is not loaded until getInstance touches it, so the DataManager is built on
     * first use rather than when the outer class loads.
     */
    private static class DataManagerHolder {
        private static final DataManager INSTANCE = new DataManager();
    }
}
