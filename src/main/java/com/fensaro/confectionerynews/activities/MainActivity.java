/*
 * Hosts the app's main screen: a five-page ViewPager with a hand-built tab bar, an action bar
 * whose look follows the current page, and an optional full-screen interstitial ad. Tab taps call
 * selectItem with a page move, and page changes come back through onPageSelected, which calls
 * selectItem again without moving the page, so highlight and page stay in step. loadWebServices
 * starts three Caller requests. onCallResult matches each result to the stored Request and hands
 * it to an async task that writes it to storage, and completion is announced by a local broadcast.
 * Shared state such as the current section, the news lists, the refresh item and the last ad time
 * lives in the DataManager singleton. Picking a category swaps a tagged news fragment into the
 * categories page and puts it on the back stack; Back, Home and page changes undo that.
 */
package com.fensaro.confectionerynews.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.adapter.MainFragmentAdapter;
import com.fensaro.confectionerynews.asyncTask.AsyncPutCategoriesInBase;
import com.fensaro.confectionerynews.asyncTask.AsyncPutNewsInBase;
import com.fensaro.confectionerynews.asyncTask.AsyncRefreshMostPopular;
import com.fensaro.confectionerynews.fragments.BookmarkFragment;
import com.fensaro.confectionerynews.fragments.CategoriesFragment;
import com.fensaro.confectionerynews.fragments.HeadLineFragment;
import com.fensaro.confectionerynews.fragments.MostPopularFragment;
import com.fensaro.confectionerynews.fragments.NewsByCategorieFragment;
import com.fensaro.confectionerynews.fragments.NewsMediaFragment;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.interfaces.FragmentOnRestartListener;
import com.fensaro.confectionerynews.interfaces.PutNewsInBaseListener;
import com.fensaro.confectionerynews.interfaces.Refreshable;
import com.fensaro.confectionerynews.model.Categories;
import com.fensaro.confectionerynews.model.CategoriesWrapper;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;
import com.fensaro.confectionerynews.model.PopularNewsWrapper;
import com.fensaro.confectionerynews.utils.Utils;

import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest.Request;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentAbstractActivity implements HeadLineFragment.OnClickNewsListener, ViewPager.OnPageChangeListener,
AsyncRefreshMostPopular.RefreshMostPopularListener, CategoriesFragment.OnCategorieClickListener, Caller.OnCallerResultListener,
SASAdView.OnStateChangeListener, SASAdView.AdResponseHandler {

    private static final String TAG = "MainActivity";

    private static final String KEY_INDEX = "Key_current_index";
    private static final String KEY_BOOLEAN_INTERSTITIAL = "KEY_BOOLEAN_INTERSTITIAL";

    /**
     * True until one of the two launch paths (onCreate from the splash screen, or onRestart) shows
     * an interstitial. It is saved and restored, so each activity instance launches through those
     * paths at most once.
     */
    private boolean mIsInterstitialNeedToBeLaunch = true;
    /**
     * Stays null unless initInterstitialView ran, and loadInterstitialAd does nothing while it is
     * null. Without a launch path having run, the 30-minute reloads in onResume and onPageSelected
     * are therefore no-ops.
     */
    private SASInterstitialView mInterstitialView;

    private MainFragmentAdapter mMainFragmentAdapter;
    /**
     * Built in initPager in the order headline, popular, media, bookmark, categories. Position in
     * this list is the page index compared with the index constants.
     */
    private List<Fragment> mListFragments;
    /**
     * The three Request handles are kept only so onCallResult and onCallError can tell, by equals,
     * which call a result belongs to.
     */
    private Request mMediaNewsRequest;
    private Request mCateRequest;
    private Request mMostPopularNewsRequest;
    private ViewPager mViewPager;


    /**
     * Null until onCreateOptionsMenu runs, which is why onPageSelected checks it before use.
     */
    private MenuItem refreshButton;

    /**
     * Page index of the current tab. It starts at 0 (headline), is updated in onPageSelected and
     * is carried across recreation through KEY_INDEX.
     */
    private int mCurIndex;

    private RelativeLayout mHeadlineRL;
    private RelativeLayout mMostPopularRL;
    private RelativeLayout mCategoriesRL;
    private RelativeLayout mMediaNewsRL;
    private RelativeLayout mBookmarkRL;
    /**
     * mRLSelected and mImageViewSelected remember the currently highlighted tab so selectItem can
     * clear its background before highlighting the next one.
     */
    private RelativeLayout mRLSelected;

    private ImageView mHeadlineIcon;
    private ImageView mPopularIcon;
    private ImageView mMediaIcon;
    private ImageView mCategoriesIcon;
    private ImageView mBookmarkIcon;

    private ImageView mImageViewSelected;

    private TextView mHeadlineTextView;
    private TextView mMostPopularTextView;
    private TextView mCategoriesTextView;
    private TextView mMediaNewsTextView;
    private TextView mBookmarkTextView;


    /**
     * One drawable instance shared as the background of whichever tab container is selected;
     * selectItem moves it from one container to the next.
     */
    private Drawable mTabSelectedDrawable;

    private ListenerLoadMediaNews mListenerLoadMedia;

    private BookmarkFragment mBookmarkFragment;

    private static final String TAG_FRAGMENT_NEWS_BY_CATEGORY = "tag_fragment_news_by_category";

    /**
     * These indices must match the order of fragments in initPager and the switch cases below.
     */
    private final int mHeadLineIndex = 0;
    private final int mMostPopularIndex = 1;
    private final int mMediaIndex = 2;
    private final int mBookmarkIndex = 3;
    private final int mCategorieIndex = 4;

    /**
     * Set while a category's news list is on screen. onOptionsItemSelected uses it to decide
     * whether the Up button should go back.
     */
    private boolean mIsCategoryNewsShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        JLogger.d(TAG, "On Create");
        // Caller is registered here and again in onResume, and it is removed in onPause, so
        // results are only routed here between resume and pause.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Caller.getInstance().addOnCallerResultListener(this);


        // The extra is read once and removed from this intent. The startup interstitial then uses
        // up mIsInterstitialNeedToBeLaunch, so onRestart will not launch a second one.
        if (getIntent().getBooleanExtra("isSplashScreenCalling", false)) {
            getIntent().removeExtra("isSplashScreenCalling");
            JLogger.isLogEnabled();
            if (Utils.isNetworkAvailable(this)) {
                mIsInterstitialNeedToBeLaunch = false;
                initInterstitialView();
                loadInterstitialAd();

            }
        }

        // initTabs must come before initPager and uses selectItem with false, so mViewPager, which
        // is still null at that point, is never touched.
        initTabs();
        initPager();
        // Repeats the highlight for mCurIndex. initTabs has already pointed mImageViewSelected at
        // the matching icon.
        setSelectedImageView(mCurIndex);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // With no stored edition getInt returns -1, the switch takes the default, and the logo
        // stays unchanged.
        SharedPreferences mPreference = getSharedPreferences("edition", MODE_PRIVATE);
        DataManager.getInstance().setPrefValue(mPreference.getInt("curEdition", -1));

        // A stored edition swaps the action-bar logo for a regional image. Any other stored value
        // keeps the logo from the theme.
        switch(mPreference.getInt("curEdition", -1)) {

        case Constants.AMERICAS:
            getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.title_food_usa));
            break;
        case Constants.ASIAPACIFIC:
            getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.title_food_asia));
            break;
        default:
            break;
        }


        loadWebServices();

    }

    /**
     * Starts all three fetches at once without waiting on one another. The returned handles arrive
     * later in onCallResult or onCallError in whatever order the calls finish.
     */
    private void loadWebServices() {
        JLogger.d(TAG, "Appel au WS");
        mMediaNewsRequest = Caller.getInstance().getMediaNews();
        mMostPopularNewsRequest = Caller.getInstance().getAllMostPopularNews();
        mCateRequest = Caller.getInstance().getCategories();
    }

    /**
     * The adapter gets the prebuilt list instead of creating pages itself, so the fragments in
     * mListFragments are the ones onRestart notifies and onCLickRefresh refreshes. The bookmark
     * fragment is also kept in its own field.
     */
    private void initPager() {
        JLogger.d(TAG, "Init Pager");
        mViewPager = (ViewPager) findViewById(R.id.mainViewPager);
        mListFragments = new ArrayList<Fragment>();

        mListFragments.add(Fragment.instantiate(this, HeadLineFragment.class.getName()));
        mListFragments.add(Fragment.instantiate(this, MostPopularFragment.class.getName()));
        mListFragments.add(Fragment.instantiate(this, NewsMediaFragment.class.getName()));

        mBookmarkFragment = (BookmarkFragment) Fragment.instantiate(this, BookmarkFragment.class.getName());
        mListFragments.add(mBookmarkFragment);

        mListFragments.add(Fragment.instantiate(this, CategoriesFragment.class.getName()));

        mMainFragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager(), this, mListFragments);
        mViewPager.setAdapter(mMainFragmentAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    private void initTabs() {
        // Looks up every tab view, and must run after setContentView. mImageViewSelected is seeded
        // with the headline icon so the first selectItem has a previous icon to clear.
        mTabSelectedDrawable = getResources().getDrawable(R.drawable.tabs_selector);

        mHeadlineTextView = (TextView) findViewById(R.id.textview_headline);
        mMostPopularTextView = (TextView) findViewById(R.id.textview_popular);
        mCategoriesTextView = (TextView) findViewById(R.id.textview_categories);
        mMediaNewsTextView = (TextView) findViewById(R.id.textview_multimedia);
        mBookmarkTextView = (TextView) findViewById(R.id.textview_favorites);

        mHeadlineRL = (RelativeLayout) findViewById(R.id.RL_headline_cat);
        mMostPopularRL = (RelativeLayout) findViewById(R.id.RL_popular_cat);
        mCategoriesRL = (RelativeLayout) findViewById(R.id.RL_categ_cat);
        mMediaNewsRL = (RelativeLayout) findViewById(R.id.RL_media_cat);
        mBookmarkRL = (RelativeLayout) findViewById(R.id.RL_bookmark_cat);

        mHeadlineIcon = (ImageView) findViewById(R.id.logo_headline);
        mPopularIcon = (ImageView) findViewById(R.id.logo_popular);
        mMediaIcon = (ImageView) findViewById(R.id.logo_media);
        mBookmarkIcon = (ImageView) findViewById(R.id.logo_bookmark);
        mCategoriesIcon = (ImageView) findViewById(R.id.logo_categ);

        mImageViewSelected = mHeadlineIcon;
        selectItem(mCurIndex, false);
    }

    @Override
    protected void onPause() {
        // Pairs with the add in onResume, so results that arrive while the activity is paused are
        // not delivered to this listener.
        Caller.getInstance().removeOnCallerResultListener(this);
        JLogger.d(TAG, "On Pause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Caller.getInstance().addOnCallerResultListener(this);
        // Reloads the ad when more than 1800000 ms (30 minutes) have passed since
        // loadInterstitialAd last stamped DataManager. For example, a return 31 minutes after the
        // last load triggers one, and a return after 29 minutes does not.
        long curTime = System.currentTimeMillis();
        // show the interstitial again after 30 minutes
        if (curTime - DataManager.getInstance().getLastUpdateCommon() > 1800000L) {
            loadInterstitialAd();
        }
        JLogger.d(TAG, "On Resume");

        super.onResume();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        JLogger.d(TAG, "On Restart");
        // Covers the case where onCreate did not launch the interstitial, either because the
        // activity was not started by the splash screen or because there was no network. The first
        // restart with a network then creates and loads it once.
        if (Utils.isNetworkAvailable(this) && mIsInterstitialNeedToBeLaunch) {
            mIsInterstitialNeedToBeLaunch = false;
            initInterstitialView();
            loadInterstitialAd();
        }
        // Lets pages that implement FragmentOnRestartListener react when the activity comes back
        // from the stopped state. Other pages are skipped.
        for (Fragment f : mListFragments) {
            if (f instanceof FragmentOnRestartListener) {
                ((FragmentOnRestartListener) f).notifyRestart();
            }
        }
    }

    /**
     * Click handlers for the tab containers. Each one moves the pager, and the highlight follows
     * through both selectItem and onPageSelected.
     */
    public void onClickHomeTextView(View v) {
        selectItem(mHeadLineIndex, true);
    }

    public void onClickPopularTextView(View v) {
        selectItem(mMostPopularIndex, true);
    }

    public void onClickMultiMediaTextView(View v) {
        selectItem(mMediaIndex, true);
    }

    public void onClickCategoriesTextView(View v) {
        selectItem(mCategorieIndex, true);
    }

    public void onClickBookmarkTextView(View v) {
        selectItem(mBookmarkIndex, true);
    }

    /**
     * Maps a page index to its tab icon. Any index outside 0 to 4 falls back to the headline icon.
     */
    private ImageView getImageViewToIndex(int index) {
        ImageView res;
        switch(index) {
        case mHeadLineIndex: res = mHeadlineIcon;
        break;
        case mMostPopularIndex: res = mPopularIcon;
        break;
        case mMediaIndex: res = mMediaIcon;
        break;
        case mBookmarkIndex: res = mBookmarkIcon;
        break;
        case mCategorieIndex: res = mCategoriesIcon;
        break;
        default: res = mHeadlineIcon;
        }
        return res;
    }

    /**
     * First resets all five icons to their selector drawables and all labels to the unselected
     * color, so exactly one tab is left highlighted. The "on" image goes onto mImageViewSelected,
     * so the caller must set that to the icon matching index beforehand. An index outside 0 to 4
     * gets the headline button image and no highlighted label.
     */
    private void setSelectedImageView(int index) {
        mHeadlineIcon.setImageResource(R.drawable.selector_headlines);
        mHeadlineTextView.setTextColor(getResources().getColor(R.color.unselected_navbar));
        mPopularIcon.setImageResource(R.drawable.selector_popular);
        mMostPopularTextView.setTextColor(getResources().getColor(R.color.unselected_navbar));
        mMediaIcon.setImageResource(R.drawable.selector_multimedia);
        mMediaNewsTextView.setTextColor(getResources().getColor(R.color.unselected_navbar));
        mBookmarkIcon.setImageResource(R.drawable.selector_favorites);
        mBookmarkTextView.setTextColor(getResources().getColor(R.color.unselected_navbar));
        mCategoriesIcon.setImageResource(R.drawable.selector_categories);
        mCategoriesTextView.setTextColor(getResources().getColor(R.color.unselected_navbar));
        switch(index) {
        case mHeadLineIndex:
            mImageViewSelected.setImageResource(R.drawable.picto_healdines_on);
            mHeadlineTextView.setTextColor(getResources().getColor(R.color.selected_navbar));
            break;
        case mMostPopularIndex:
            mImageViewSelected.setImageResource(R.drawable.picto_populaire_on);
            mMostPopularTextView.setTextColor(getResources().getColor(R.color.selected_navbar));
            break;
        case mMediaIndex:
            mImageViewSelected.setImageResource(R.drawable.picto_multimedia_on);
            mMediaNewsTextView.setTextColor(getResources().getColor(R.color.selected_navbar));
            break;
        case mBookmarkIndex:
            mImageViewSelected.setImageResource(R.drawable.picto_favorites_on);
            mBookmarkTextView.setTextColor(getResources().getColor(R.color.selected_navbar));
            break;
        case mCategorieIndex:
            mImageViewSelected.setImageResource(R.drawable.picto_categories_on);
            mCategoriesTextView.setTextColor(getResources().getColor(R.color.selected_navbar));
            break;
        default: mImageViewSelected.setImageResource(R.drawable.btn_headlines_on);
        break;
        }
    }

    /**
     * Returns the tab's RelativeLayout container. Unknown indices fall back to the headline tab.
     */
    private RelativeLayout getTabLayoutToIndex(int index) {
        RelativeLayout res;
        switch(index) {
        case mHeadLineIndex: res = mHeadlineRL;
        break;
        case mMostPopularIndex: res = mMostPopularRL;
        break;
        case mMediaIndex: res = mMediaNewsRL;
        break;
        case mBookmarkIndex: res = mBookmarkRL;
        break;
        case mCategorieIndex: res = mCategoriesRL;
        break;
        default: res = mHeadlineRL;
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        // Clears the current section and puts the action bar back in logo mode before super pops
        // the category news transaction, if there is one, or finishes the activity.
        DataManager.getInstance().setCurrentSection(null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        mIsCategoryNewsShown = false;
        super.onBackPressed();
    }

    /**
     * With setCurrentItem true, a page change fires onPageSelected, which calls this method again
     * with false. The outer call then applies the same highlight a second time. For example,
     * tapping Popular while on Headlines runs selectItem(1, true), then onPageSelected(1), then
     * selectItem(1, false), and finally the rest of the outer call.
     */
    private void selectItem(int index, boolean setCurrentItem) {
        if (setCurrentItem)
            mViewPager.setCurrentItem(index, true);


        if (mRLSelected != null) {
            mRLSelected.setBackgroundDrawable(null);
        }

        if (mImageViewSelected != null)
            mImageViewSelected.setBackgroundDrawable(null);

        // Must be reassigned before setSelectedImageView, which draws the "on" image onto this
        // field.
        mImageViewSelected = getImageViewToIndex(index);

        setSelectedImageView(index);

        mRLSelected = getTabLayoutToIndex(index);

        mRLSelected.setBackgroundDrawable(mTabSelectedDrawable);
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The refresh item is hidden on the bookmarks page and shown on every other page.
        if (position == mBookmarkIndex) {
            if (refreshButton != null)
                refreshButton.setVisible(false);
        }
        else {
            if (refreshButton != null)
                refreshButton.setVisible(true);
        }
        long curTime = System.currentTimeMillis();
        // Same 30-minute reload rule as onResume, checked again on every page change.
        if (curTime - DataManager.getInstance().getLastUpdateCommon() > 1800000L) {
            loadInterstitialAd();
        }

        // Any page change removes the category news fragment, found by its tag. If the new page is
        // categories and a section is still set, the title and Up mode are shown again.
        popBack();
        mCurIndex = position;
        if (position == mCategorieIndex && DataManager.getInstance().getCurrentSection() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setTitle(DataManager.getInstance().getCurrentSection());
        }
        else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Passes false because the pager already sits on this position, so there is no second page
        // change.
        selectItem(mCurIndex, false);
    }

    @Override
    public void onClickNews() {
        startActivity(new Intent(this, DetailNewsActivity.class));
    }

    @Override
    public void OnCategorieClick(Categories categorie) {
        mIsCategoryNewsShown = true;

        DataManager.getInstance().setCurrentSection(categorie.getName());
        DataManager.getInstance().setCurrentNewsList(DatabaseManager.getInstance().getNewsByCategories(categorie, 20));
        DataManager.getInstance().setCatToDisplay(categorie.getId());
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(DataManager.getInstance().getCurrentSection());
        Fragment newsByCategorie = new NewsByCategorieFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The tag is how popBack finds this fragment later. addToBackStack lets Back bring the
        // category list back in place of the news list.
        ft.replace(R.id.categories_fragment, newsByCategorie, TAG_FRAGMENT_NEWS_BY_CATEGORY);
        ft.addToBackStack(null);
        ft.commit();

    }

    /**
     * Removes the category news fragment with its own transaction instead of popping the back
     * stack. It does nothing when no fragment with the tag exists.
     */
    public void popBack() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_NEWS_BY_CATEGORY);
        if (f != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    /**
     * The white rotating loader is shown while the ad loads. Registering the state listener is how
     * VIEW_HIDDEN reaches onStateChanged so the action bar can come back.
     */
    private void initInterstitialView() {
        mInterstitialView = new SASInterstitialView(this);

        View loader = new SASRotatingImageLoader(this);
        loader.setBackgroundColor(Color.WHITE);

        mInterstitialView.setLoaderView(loader);
        mInterstitialView.addStateChangeListener(this);
    }

    private void loadInterstitialAd() {
        // Stamps the time before the load starts, so the 30-minute checks count from the last
        // attempt whether or not it succeeds. The action bar stays hidden until onStateChanged
        // sees VIEW_HIDDEN or adLoadingFailed runs. This activity is passed as the response
        // handler.
        if (Utils.isNetworkAvailable(this)
                && mInterstitialView != null) {
            DataManager.getInstance().setLastUpdateCommon(System.currentTimeMillis());
            getSupportActionBar().hide();
            mInterstitialView.loadAd(Constants.SITE_ID, Constants.PAGE_ID, Constants.INTERSTITIAL_ID, true, "startup", this);
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the ad view if one was created.
        if (mInterstitialView != null) {
            mInterstitialView.onDestroy();
        }
        JLogger.d(TAG, "On Destroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware menu key opens settings, and the event still goes to super for default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivity(new Intent(this, SettingsScreenActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_main, menu);
        // Publishes the refresh item through DataManager as well as the field.
        refreshButton = menu.findItem(R.id.menu_refresh);
        DataManager.getInstance().setRefreshButton(refreshButton);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {

        case android.R.id.home:
            // Up only acts while a category's news list is shown. In any other state the tap is
            // consumed without doing anything.
            if (mIsCategoryNewsShown) {
                onClickHome();
            }
            break;
        case R.id.menu_refresh:
            onCLickRefresh(true);
            break;
        case R.id.menu_settings:
            startActivity(new Intent(this, SettingsScreenActivity.class));
            break;
        default:
            // Items this activity does not handle go to super, and its result becomes the return
            // value.
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * onBackPressed already clears mIsCategoryNewsShown and the section and resets the action bar.
     * The lines after it repeat that state for the popped screen.
     */
    private void onClickHome() {
        onBackPressed();
        DataManager.getInstance().setCurrentSection(null);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * showToast only controls the toast. The button's action view becomes a spinning image, and
     * refreshButton must be non-null, which holds when called from the menu.
     */
    private void onCLickRefresh(boolean showToast) {
        // Does nothing until the pager and adapter exist.
        if (mViewPager != null && mMainFragmentAdapter != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ImageView iv = (ImageView) inflater.inflate(R.layout.refresh_menuitem, null);

            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.anim_refresh_rotate);
            rotation.setRepeatCount(Animation.INFINITE);
            iv.startAnimation(rotation);
            refreshButton.setActionView(iv);

            // The adapter is asked for the item at the pager's current position. Only pages
            // implementing Refreshable are refreshed; other pages just get the spinning icon.
            Fragment currentFragment = mMainFragmentAdapter.getItem(mViewPager.getCurrentItem());
            if (currentFragment instanceof Refreshable) {
                ((Refreshable) currentFragment).onRefresh();
            }

            if (showToast)
                Toast.makeText(this, getString(R.string.auto_refresh_started), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCallResult(Request request, Object result) {
        JLogger.d(TAG, "Call Result");

        // Each result is cast to the wrapper type that matches its request. Media news is stored
        // by AsyncPutNewsInBase, which then calls back into ListenerLoadMediaNews. A result
        // matching none of the three requests is ignored.
        if (request.equals(mMediaNewsRequest)) {
            List<News> listNews = ((NewsWrapper) result).getNewsList();
            mListenerLoadMedia = new ListenerLoadMediaNews();
            AsyncPutNewsInBase async = new AsyncPutNewsInBase(listNews, mListenerLoadMedia);
            async.execute();
        }
        else if (request.equals(mCateRequest)) {
            // Categories are stored with no completion listener and a single empty-string
            // argument, so nothing here is told when that write finishes.
            AsyncPutCategoriesInBase asyncCateg = new AsyncPutCategoriesInBase(((CategoriesWrapper) result), null);
            asyncCateg.execute(new String[] {
                ""
            });
        }
        else if (request.equals(mMostPopularNewsRequest)){
            // This activity listens for completion, and onMostPopularRefreshed then sends the
            // broadcast.
            new AsyncRefreshMostPopular(((PopularNewsWrapper) result).getNewsList(), this).execute();
        }

    }

    @Override
    public void onCallError(Request request, Exception e) {
        // Only media and category failures are logged. A most-popular failure passes through
        // without any action here.
        if (request.equals(mMediaNewsRequest) || request.equals(mCateRequest))
            JLogger.e(TAG, e.getMessage());
    }

    /**
     * Runs when the media news has been written. It publishes the list through DataManager and
     * then sends the same broadcast action used after the most-popular refresh.
     */
    private class ListenerLoadMediaNews implements PutNewsInBaseListener {

        @Override
        public void newsPutedInBase(List<News> listNews) {
            JLogger.d(TAG, "News Puted in Base");
            DataManager.getInstance().setNewsListMedia(listNews);
            sendBroadCastForMostPopularFragment();
        }

    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process get the
     * action string.
     */
    private void sendBroadCastForMostPopularFragment() {
        final Intent intent = new Intent();
        intent.setAction("com.fensaro.finishedloadingmostpopular");
        if (this != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {

        // VIEW_HIDDEN means the interstitial has closed, so the action bar hidden in
        // loadInterstitialAd is shown again. The work is posted with runOnUiThread so the action
        // bar is changed on the UI thread whichever thread delivers the event. Other event types
        // are ignored.
        switch(stateChangeEvent.getType()) {
        case SASAdView.StateChangeEvent.VIEW_HIDDEN:
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    getSupportActionBar().show();
                }
            });

            break;
        default:
            break;
        }

    }

    @Override
    public void adLoadingCompleted(SASAdElement adElement) {
        // Only logs. The action bar stays hidden until the ad view reports VIEW_HIDDEN.
        JLogger.i("smartAdd", "Interstitial loading completed");
    }

    @Override
    public void adLoadingFailed(Exception e) {
        // A failed load never produces VIEW_HIDDEN, so the action bar hidden at load time is
        // restored here.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                getSupportActionBar().show();
            }
        });
        JLogger.w("smartAdd", "Interstitial loading failed: " + e.getMessage());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the tab index and the launch flag so a recreated activity returns to the same page
        // and does not launch the onRestart interstitial again.
        outState.putInt(KEY_INDEX, mCurIndex);
        outState.putBoolean(KEY_BOOLEAN_INTERSTITIAL, mIsInterstitialNeedToBeLaunch);
        super.onSaveInstanceState(outState);
        JLogger.d(TAG, "On Save State");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has built the tabs at index 0. selectItem with true then moves the
        // pager to the saved page, and onPageSelected updates the action bar.
        mCurIndex = savedInstanceState.getInt(KEY_INDEX);
        mIsInterstitialNeedToBeLaunch = savedInstanceState.getBoolean(KEY_BOOLEAN_INTERSTITIAL);
        selectItem(mCurIndex, true);
        super.onRestoreInstanceState(savedInstanceState);
        JLogger.d(TAG, "On Restore State");
    }

    @Override
    public void onMostPopularRefreshed(List<News> list) {
        final Intent intent = new Intent();
        intent.setAction("com.fensaro.finishedloadingmostpopular");
        if (this != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

    }
}
