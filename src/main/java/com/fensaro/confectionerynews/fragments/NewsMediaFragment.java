package com.fensaro.confectionerynews.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.activities.DetailNewsActivity;
import com.fensaro.confectionerynews.asyncTask.AsyncPutNewsInBase;
import com.fensaro.confectionerynews.asyncTask.AsyncRefreshMultimedia;
import com.fensaro.confectionerynews.helper.BannerHandler;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.interfaces.FragmentOnRestartListener;
import com.fensaro.confectionerynews.interfaces.PutNewsInBaseListener;
import com.fensaro.confectionerynews.interfaces.Refreshable;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;
import com.fensaro.confectionerynews.receivers.FinishedRefreshBroadCastRecievers;
import com.fensaro.confectionerynews.utils.Utils;
import com.fensaro.confectionerynews.viewHolders.HomeListViewHolder;
import com.fensaro.confectionerynews.views.PullToRefreshListView;

import framework.androidapp.Log.JLogger;
import framework.androidapp.adapter.AdvancedListAdapter;
import framework.androidapp.webservices.rest.Request;

import java.util.List;

/**
 * Lists multimedia news. The list is filled from the DataManager cache or the database, extended
 * by offset when scrolled to the bottom, and replaced on pull-to-refresh, on server results and on
 * the auto-refresh broadcast.
 */
public class NewsMediaFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener, PutNewsInBaseListener, AbsListView.OnScrollListener, Caller.OnCallerResultListener, AsyncRefreshMultimedia.MediaRefreshedListener, FinishedRefreshBroadCastRecievers.BroadcastRefreshListener, Refreshable, FragmentOnRestartListener {
    /**
     * Size of the first page. mCurPage starts here and goes back here on every full refresh.
     */
    private static final int PAGINATION_STEP = 20;
    private static final String TAG = "NewsMediaFragment";


    /**
     * Offset sent for the next page. It grows by the number of news received, not by a fixed
     * step: with 20 shown and 15 received, the next offset is 35, even if some were shown already.
     */
    private int mCurPage;
    /**
     * Keeps onScroll to one load at a time. addNewsToEndOfList clears it, and so do a failed page
     * request and an offline scroll with nothing left in the database.
     */
    private boolean mDataCurentlyLoad;
    private View mFooterList;
    private PullToRefreshListView mPullToRefreshListView;
    private AdvancedListAdapter<News> mAdapter;
    private Request mNewsLoadMoreMediaRequest;

    private View mProgressList;
    private Request mRefreshMediaNewsRequest;
    private int OFFSET_ITEM = 1;
    /**
     * Set to false when an offline page read from the database adds nothing, which stops further
     * offline reads.
     */
    private boolean mIsMoreNewsInBase = true;


    // Receives the auto-refresh broadcast used to reload the news list
    private FinishedRefreshBroadCastRecievers mBroadcastReciver;

    private List<News> mNewsList;

    private SASBannerView mBannerView;
    private View mHeaderPub;
    private SASAdView.AdResponseHandler mBannerResponseHandler;
    private View mContainerSAS;
    private View mBackgroundShadow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.newslist_fragment, container, false);

        mCurPage = PAGINATION_STEP;
        mDataCurentlyLoad = false;
        // Footer and header are inflated without a parent because the ListView attaches them
        // itself.
        mFooterList = inflater.inflate(R.layout.footer_header_list_news, null, false);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.mylist);
        mHeaderPub = inflater.inflate(R.layout.header_pub_listing, null, false);

        mProgressList = rootView.findViewById(R.id.include_load_more_news);

        mContainerSAS = mHeaderPub.findViewById(R.id.containerBanner);
        mBackgroundShadow = mHeaderPub.findViewById(R.id.shadowBanner);


        // On older Android versions, header and footer views must be added before setAdapter,
        // which runs later in displayMediaNews.
        mPullToRefreshListView.addFooterView(mFooterList);
        mContainerSAS.setVisibility(View.GONE);
        mBackgroundShadow.setVisibility(View.GONE);

        // The ad header is added only when online, so getHeaderViewsCount is 0 or 1 and
        // onItemClick must subtract it.
        if (Utils.isNetworkAvailable(getActivity())) {
            mPullToRefreshListView.addHeaderView(mHeaderPub);
            initBannerView();
            loadBannerAd();
        }

        displayMediaNews(rootView);
        // mNewsList is assigned in displayMediaNews, so this check must come after that call.
        if (mNewsList.size() == 0)
            mFooterList.setVisibility(View.GONE);

        mPullToRefreshListView.setOnScrollListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);

        EasyTracker.getInstance().activityStart(getActivity());
        EasyTracker.getTracker().sendView("/Multimedia");

        return rootView;
    }


    /**
     * Looks for news in the memory cache, then the first database page. If both are empty it shows
     * the progress view and asks the server. The adapter wraps mNewsList itself, so later updates
     * mutate that list and call notifyDataSetChanged instead of reassigning it.
     */
    private void displayMediaNews(View v) {

        mNewsList = DataManager.getInstance().getNewsListMedia();

        // if the data manageant is empty we check on the database if media news has being fetched
        if (mNewsList == null) {
            // Offset 0 reads the first page stored in the database.
            mNewsList = DatabaseManager.getInstance().getMediaNews(0);
        }

        mAdapter = new AdvancedListAdapter<News>(getActivity(), R.layout.home_cell_listview, HomeListViewHolder.class, mNewsList);

        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setAdapter(mAdapter);

        if (mNewsList.size() == 0) {
            mPullToRefreshListView.setVisibility(View.INVISIBLE);
            mProgressList.setVisibility(View.VISIBLE);
            // The request is kept so onCallResult can recognise its response.
            mRefreshMediaNewsRequest = Caller.getInstance().getMediaNews();
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header views, so they are subtracted. Footer or header clicks give an
        // index outside the list and are ignored.
        int newsIndex = position - mPullToRefreshListView.getHeaderViewsCount();

        if (newsIndex >= 0 && newsIndex < mNewsList.size()) {
            DataManager.getInstance().setDisplayRelatedNews(false); // says if the related news are available if yes the button is displayed false = related not available
            DataManager.getInstance().setCurrentNewsList(mNewsList);  // needed to save a list of news in the data manager cause to save the information about the previous and the next news
            DataManager.getInstance().setCurrentIndex(newsIndex);
            DataManager.getInstance().setCurrentSection("Multimedia");
            // Marked as seen and saved before the detail screen opens.
            mNewsList.get(newsIndex).setAlreadySeen(true);
            DatabaseManager.getInstance().save(mNewsList.get(newsIndex));
            startActivity(new Intent(getActivity(), DetailNewsActivity.class));
        }
    }


    @Override
    public void onRefresh() {

        if (!Utils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "No network available...", Toast.LENGTH_SHORT).show();
        }

        mRefreshMediaNewsRequest = Caller.getInstance().getMediaNews();

        // The progress view is shown only when there is no list to display.
        if (mNewsList.size() == 0)
            mProgressList.setVisibility(View.VISIBLE);
        else
            mProgressList.setVisibility(View.GONE);
    }


    /**
     * Runs after AsyncPutNewsInBase has stored a page. It notifies through a local broadcast with
     * this action.
     */
    @Override
    public void newsPutedInBase(List<News> lNews) {
        //send a broadcast message to the view pager
        Intent intent = new Intent();
        intent.setAction("com.fensaro.finishedloadingmostpopular");


        Activity context = getActivity();
        // getActivity is null once the fragment is detached, which can happen before the
        // background save ends.
        if (context != null)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    private void initBannerView() {
        final Context cxt = getActivity();
        mBannerView = (SASBannerView) mHeaderPub.findViewById(R.id.banner);
        BannerHandler bh = new BannerHandler();

		/*
         * Builds the ad response handler. This object will be called by the SDK to notify the success of the ad call.
		 */
        mBannerResponseHandler = bh.initBannerView(cxt, mBannerView, mContainerSAS, mBackgroundShadow);
    }

    @Override
    public void onResume() {

        // Redraws rows on return, so changes such as the seen flag set on click show up.
        this.mAdapter.notifyDataSetChanged();
        super.onResume();

        // Paired with the removal in onPause. The Caller singleton holds its listeners, so a
        // paused fragment gets no results.
        Caller.getInstance().addOnCallerResultListener(this);

        // A new receiver is created on each resume, and onPause unregisters that same instance.
        mBroadcastReciver = new FinishedRefreshBroadCastRecievers(this);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReciver, new IntentFilter("com.fensaro.newsautorefreshed"));

    }

    @Override
    public void onPause() {
        super.onPause();
        Caller.getInstance().removeOnCallerResultListener(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReciver);
    }


    private void loadBannerAd() {
        // SmartAdServer load banner Ad
        mBannerView.loadAd(Constants.SITE_ID, Constants.PAGE_ID, Constants.LEADERBOARD_ID, true, "", mBannerResponseHandler);
    }

    @Override
    public void onDestroy() {

        // mBannerView is set only if the network was available when the view was created.
        if (mBannerView != null) {
            mBannerView.onDestroy();
        }

        EasyTracker.getInstance().activityStop(getActivity());

        super.onDestroy();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Fires when the last row, including the footer, is visible. Nothing loads while the list
        // is empty, because the initial request covers that case.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && !mDataCurentlyLoad && mNewsList.size() > 0) {
            mDataCurentlyLoad = true;
            JLogger.d(TAG, "onscroll launched");

            if(Utils.isNetworkAvailable(getActivity())) {
                // The offset is mCurPage, the count of news already received by pages.
                mNewsLoadMoreMediaRequest = Caller.getInstance().getMediaNewsByOffset(mCurPage);
            } else if (mIsMoreNewsInBase){  // if there is no network we load some news from the database, we know if there is more news in base with the boolean mIsMoreNewsInbase
                // Reads the next database page, starting at mCurPage.
                List<News> newsList = DatabaseManager.getInstance().getMediaNews(mCurPage);
                addNewsToEndOfList(newsList);
            } else {
                // Nothing loads, so the next scroll can ask again, from the server once online.
                mDataCurentlyLoad = false;
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onCallResult(Request request, Object result) {
        // When the request is success this is call
        if (request.equals(mNewsLoadMoreMediaRequest)) {
            if (result != null) {
                List<News> listNews = ((NewsWrapper) result).getNewsList();
                // Add news to the list
                addNewsToEndOfList(listNews);

                // The new page is stored in the background, then newsPutedInBase is called.
                AsyncPutNewsInBase asyncPut = new AsyncPutNewsInBase(listNews,this);
                asyncPut.execute();
            }
            mProgressList.setVisibility(View.GONE);
            if (mPullToRefreshListView.getVisibility() != View.VISIBLE) {
                mPullToRefreshListView.setVisibility(View.VISIBLE);
            }
        } else if (request.equals(mRefreshMediaNewsRequest)) {
            List<News> listNews = ((NewsWrapper) result).getNewsList();

            // Replace the list content with the fetched news
            refreshList(listNews);
            mPullToRefreshListView.onRefreshComplete();

            // The refreshed list is also stored in the database.
            AsyncPutNewsInBase asyncPut = new AsyncPutNewsInBase(listNews,this);
            asyncPut.execute();

            mProgressList.setVisibility(View.GONE);

            if (mPullToRefreshListView.getVisibility() != View.VISIBLE) {
                mPullToRefreshListView.setVisibility(View.VISIBLE);
            }


        }

        // Here we remove the animation of the actionbar refresh button
        if(DataManager.getInstance().getRefreshButton().getActionView()!=null){
            DataManager.getInstance().getRefreshButton().getActionView().clearAnimation();
            DataManager.getInstance().getRefreshButton().setActionView(null);
        }
    }

    @Override
    public void onCallError(Request request, Exception ex) {
        // Errors of requests started by other screens are ignored.
        if (request.equals(mNewsLoadMoreMediaRequest)|| request.equals(mRefreshMediaNewsRequest)) {
            // A failed page lets the next scroll to the bottom ask again.
            if (request.equals(mNewsLoadMoreMediaRequest))
                mDataCurentlyLoad = false;
            mProgressList.setVisibility(View.GONE);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mPullToRefreshListView.onRefreshComplete();
            JLogger.e(TAG, ex.getMessage());
        }
        // As after any result, the refresh button stops spinning.
        DataManager.getInstance().getRefreshButton().setActionView(null);
    }


    @Override
    public void onMediaRefreshed(List<News> mediaList) {
        refreshList(mediaList);
    }


    /**
     * Replaces the content of the list, ignoring null or empty input
     * */
    public void refreshList(List<News> listNews) {
        if (listNews != null && listNews.size() != 0) {
            mNewsList.clear();
            mNewsList.addAll(listNews);

            // The offset goes back to the first page size, whatever the number of news received.
            mCurPage = PAGINATION_STEP;
            if (mNewsList.size() > 0)
                mFooterList.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Add data to ArrayList at the end
     * */
    private void addNewsToEndOfList(List<News> listNews) {
        // Only news not already in the list are added
        int nbNewsAdded = 0;
        // contains uses News.equals. News already shown are skipped but counted in the offset.
        for (News news : listNews) {
            if (!mNewsList.contains(news)) {
                mNewsList.add(news);
                nbNewsAdded++;
            }
        }
        // Nothing added, nothing redrawn: a redraw would call onScroll at the end again.
        if (nbNewsAdded > 0)
            mAdapter.notifyDataSetChanged();
        mDataCurentlyLoad = false;
        // For example, 20 received with 5 duplicates moves the offset from 20 to 40.
        mCurPage+=listNews.size();
        // Zero new news marks the database as having no further page for offline loading.
        mIsMoreNewsInBase = nbNewsAdded > 0;
    }




    @Override
    public void onRefreshBroadcast() {
        // Reloads the first page of multimedia news from the database, newest first.
        List<News> newsList = DatabaseManager.getInstance().getMediaNews(0);
        refreshList(newsList);
    }


    @Override
    public void notifyRestart() {
        // The fragment may be detached when a restart is notified.
        if(getActivity() !=null && Utils.isNetworkAvailable(getActivity())){
            initBannerView();
            loadBannerAd();
        }
    }
}
