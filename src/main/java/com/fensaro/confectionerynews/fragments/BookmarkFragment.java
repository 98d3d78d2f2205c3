/*
 * Shows the bookmarked news from the database in a list, with an ad banner as the list header. The
 * list is rebuilt from the database on every resume. A tap stores the list and index in
 * DataManager and then opens the detail screen. Removing a bookmark clears the flag in
 * DataManager's shared lists, saves the news, and drops it from this list. The banner is rebuilt
 * on restart when a network is available.
 */
package com.fensaro.confectionerynews.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.activities.DetailNewsActivity;
import com.fensaro.confectionerynews.helper.BannerHandler;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.interfaces.FragmentOnRestartListener;
import com.fensaro.confectionerynews.interfaces.Refreshable;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.utils.Utils;
import com.fensaro.confectionerynews.viewHolders.BookmarkCellViewHolder;

import framework.androidapp.adapter.AdvancedListAdapter;

import java.util.List;

public class BookmarkFragment extends Fragment implements
        AdapterView.OnItemClickListener,
        BookmarkCellViewHolder.OnClickDeleteListner,
        Refreshable,
        FragmentOnRestartListener {

    private static final String TAG = "BookmarkFragment";

    private List<News> mNewsList;

    private ListView mListView;

    private int OFFSET_ITEM = 1;

    private ConnectivityManager mNetworkState;

    private View mContainerSAS;

    private View mHeaderPub;

    private View mBackgroundShadow;

    private AdvancedListAdapter<News> mAdapter;

    private View mPlaceHolderNoNews;

    private SASAdView.AdResponseHandler mBannerResponseHandler;

    private SASBannerView mBannerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.newslist_favorite_fragment, container, false);

        mPlaceHolderNoNews = v.findViewById(R.id.container_no_bookmark);

        mNetworkState = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The header is inflated without a parent so it can be attached to the list later as its
        // header view.
        mHeaderPub = inflater.inflate(R.layout.header_pub_listing, null, false);

        mContainerSAS = mHeaderPub.findViewById(R.id.containerBanner) ;

        mBackgroundShadow = mHeaderPub.findViewById(R.id.shadowBanner);

        // The banner container and its shadow start hidden; both are given to BannerHandler
        // together with the banner.
        mContainerSAS.setVisibility(View.GONE);

        mBackgroundShadow.setVisibility(View.GONE);

        mListView = (ListView) v.findViewById(R.id.mylist_favorite);

        initBannerView();

        loadBannerAd();

        // Started here and stopped in onDestroy, so the tracking matches the fragment's lifetime.
        EasyTracker.getInstance().activityStart(getActivity());

        EasyTracker.getTracker().sendView("/Favourites");


        return v;

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Reloads the bookmarks from the database and sets a new adapter on each call, so changes made
     * elsewhere show up on resume.
     */
    private void displayBookmarkNews(View v){

        mNewsList     = DatabaseManager.getInstance().getBookmarkNews();

        mListView.setOnItemClickListener(this);

        // The header is only added while no adapter is set, that is on the first display, and only
        // with a network; a later display does not add it a second time.
        if(mListView.getAdapter() == null && Utils.isNetworkAvailable(getActivity())) {

            mListView.addHeaderView(mHeaderPub);
        }

        // The header is shown or hidden based on whether a network is active at this moment.
        if(mNetworkState!=null && mNetworkState.getActiveNetworkInfo() == null)
        {
            mHeaderPub.setVisibility(View.GONE);
        }

        else {

            mHeaderPub.setVisibility(View.VISIBLE);
        }

        mAdapter = new AdvancedListAdapter<News>(getActivity(), R.layout.home_cell_favorite, BookmarkCellViewHolder.class, mNewsList, this);

        mListView.setAdapter(mAdapter);

        // With no bookmarks, the placeholder is shown and the list divider is removed.
        if(mNewsList.size() == 0) {

            mPlaceHolderNoNews.setVisibility(View.VISIBLE);

            mListView.setDivider(null);
        }

        else {

            mPlaceHolderNoNews.setVisibility(View.GONE);
        }

    }

    public String getName() {
        return "BookMarkFragment";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // ListView positions count header rows. With one header, a tap at position 1 becomes index
        // 0; a negative result means the header was tapped, and it is ignored.
        position-= mListView.getHeaderViewsCount();

        {
            if(position>=0) {

                DataManager.getInstance().setDisplayRelatedNews(false);

                // The list, index and section are stored in DataManager before the detail activity
                // starts.
                DataManager.getInstance().setCurrentNewsList(mNewsList);

                DataManager.getInstance().setCurrentIndex(position);

                DataManager.getInstance().setCurrentSection("Favorites");

                // The tapped news is marked seen and saved at once, so the flag persists.
                mNewsList.get(position).setAlreadySeen(true);

                DatabaseManager.getInstance().save(mNewsList.get(position));

                startActivity(new Intent(getActivity(), DetailNewsActivity.class));
            }
        }
    }

    @Override
    public void onResume() {

        displayBookmarkNews(getView());

        super.onResume();
    }

    /**
     * Clears the bookmark on every entry with the same id in DataManager's current, headline and
     * media lists. Matching by id also updates separate objects that stand for the same news. It
     * then saves the news and removes the row at position.
     */
    public void notifyNewsDelete(News news, int position) {

        List<News> sharedList = DataManager.getInstance().getCurrentNewsList();


        if(sharedList!=null) {

            for(News n: sharedList) {

                if(n.getId() == mNewsList.get(position).getId()) {

                    n.setBookmark(false);
                }
            }

        }

        sharedList = DataManager.getInstance().getNewsListHeadLine();

        if(sharedList!= null) {

            for(News n: sharedList) {

                if(n.getId() == mNewsList.get(position).getId()) {

                    n.setBookmark(false);
                }
            }
        }

        sharedList = DataManager.getInstance().getNewsListMedia();

        if(sharedList!=null) {

            for(News n: sharedList) {

                if(n.getId() == mNewsList.get(position).getId()) {

                    n.setBookmark(false);
                }
            }
        }

        // Both the passed news and the list entry are cleared, but only the passed news is saved.
        news.setBookmark(false);

        mNewsList.get(position).setBookmark(false);

        DatabaseManager.getInstance().save(news);

        // The row is removed only after the save, and the adapter is notified because it shows
        // mNewsList.
        mNewsList.remove(position);

        mAdapter.notifyDataSetChanged();

        // Removing the last bookmark shows the empty placeholder again.
        if(mNewsList.size() == 0) {

            mPlaceHolderNoNews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before loadBannerAd, because it sets mBannerView and the response handler that the
     * load uses.
     */
    private void initBannerView() {

        Context context = getActivity();

        mBannerView = (SASBannerView)mHeaderPub.findViewById(R.id.banner);

        BannerHandler bannerHandler = new BannerHandler();

        mBannerResponseHandler = bannerHandler.initBannerView(context, mBannerView, mContainerSAS, mBackgroundShadow);
    }

    private void loadBannerAd() {

        mBannerView.loadAd(Constants.SITE_ID, Constants.PAGE_ID, Constants.LEADERBOARD_ID, true, "", mBannerResponseHandler);
    }

    @Override
    public void onDestroy() {

        // The banner may be null if the view was never created.
        if(mBannerView != null) {

            mBannerView.onDestroy();
        }

        EasyTracker.getInstance().activityStop(getActivity());

        super.onDestroy();
    }


    @Override
    public void onClickDelete(News news, int position) {

        notifyNewsDelete(news, position);

        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_remove_bookmark), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyRestart() {

        // getActivity() is null once the fragment is detached, so the banner is only rebuilt while
        // attached and online.
        if(getActivity() != null  && Utils.isNetworkAvailable(getActivity())) {

            initBannerView();

            loadBannerAd();
        }
    }

}
