package com.fensaro.confectionerynews.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.ui.SASAdView;
import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.activities.DetailNewsActivity;
import com.fensaro.confectionerynews.activities.SplashScreenActivity;
import com.fensaro.confectionerynews.asyncTask.AsyncPutNewsInBase;
import com.fensaro.confectionerynews.asyncTask.AsyncRefreshHeadLine;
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

import framework.androidapp.Log.JLogger;
import framework.androidapp.adapter.AdvancedListAdapter;
import framework.androidapp.webservices.rest.Request;

import java.util.List;

public class HeadLineFragment extends Fragment implements AdapterView.OnItemClickListener,
        Caller.OnCallerResultListener, AbsListView.OnScrollListener,
        AsyncRefreshHeadLine.RefreshHeadLineFinishedListener,
        FinishedRefreshBroadCastRecievers.BroadcastRefreshListener, Refreshable, FragmentOnRestartListener {
    /**
     * Size of the first database load and of the offset after a refresh.
     */
    private static final int PAGINATION_STEP = 20;
    private ListView mListView;
    private List<News> mNewsList;
    private AdvancedListAdapter<News> mAdapter;
    private View mFooterList;
    private View mHeaderPub;
    /**
     * Stays true while a next page is loading, so repeated onScroll calls at the bottom of the
     * list don't start more loads. It is cleared in addNewsToEndOfList, on a load-more error and
     * on refresh.
     */
    private boolean mDataCurentlyLoad;
    /**
     * mCurPage is an item offset for the next page, not a page number. For example, with 20 news
     * shown the next request asks from offset 20, and if 20 items are returned it becomes 40,
     * even if only 15 of them are new.
     */
    private int mCurPage;
    private Request mMoreHeadlineRequest, mRefreshHeadLineRequest;
    private ListenerLoadMoreNews mListenerLoadMore;
    private ListenerNewsRefreshed mListenerRefresh;
    private ConnectivityManager mNetworkState;
    private FinishedRefreshBroadCastRecievers mBroadcastReciver;
    private final static String TAG = "HeadLineFragment";
    private View mIncludeLoader;

    // variable Smart Adserver
    private int OFFSET_ITEM = 1;
    private SASAdView.AdResponseHandler mBannerResponseHandler;
    private SASBannerView mBannerView;
    private View mContainerSAS;
    private View mBackgroundShadow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        JLogger.d(TAG, "On Create");
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.newslist_fragment, container, false);

        mNetworkState = ((ConnectivityManager) this.getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        mListView = (ListView) v.findViewById(R.id.mylist);
        mDataCurentlyLoad = false;// at first we can put this flag to false
        // instantiate footer
        mFooterList = inflater.inflate(R.layout.footer_header_list_news, null,
                false);
        // instantiate banner
        mHeaderPub = inflater.inflate(R.layout.header_pub_listing, null, false);
        // init progress bar
        mIncludeLoader = v.findViewById(R.id.include_load_more_news);
        // banner and his background constraint initialization
        mContainerSAS = mHeaderPub.findViewById(R.id.containerBanner);
        mBackgroundShadow = mHeaderPub.findViewById(R.id.shadowBanner);
        // rajout du listener sur les cal au serveur
        Caller.getInstance().addOnCallerResultListener(this);
        // display first time
        displayHomeListNew(v);
        // track start fragment
        EasyTracker.getInstance().activityStart(getActivity());
        // Set the view name on the tracker, used to track per-screen
        // analytics.
        EasyTracker.getTracker().sendView("/Headlines");

        return v;
    }


    /**
     * First display or display when restarting
     */
    private void displayHomeListNew(View v) {
        JLogger.d(TAG, "Display Home List");
        mNewsList = DataManager.getInstance().getNewsListHeadLine();

        if (mNewsList != null) {
            JLogger.d(TAG, "Affichage home list view avec " + Integer.toString(mNewsList.size()) + " elements");
        }else{
            JLogger.d(TAG, "Affichage home list view avec list view dans data manager null");
        }
        
        // With no cached list, news comes from the database and the splash screen is relaunched
        // either way. Setup of this view continues below.
        if (mNewsList == null) {
            JLogger.d(TAG, "Je vais récupérer en base de donnée ma liste de news car null");
            mNewsList = DatabaseManager.getInstance()
                    .getAllNewsSortedByPublicationDate(PAGINATION_STEP);
            if (mNewsList != null) {
                JLogger.d(TAG, "Affichage liste nouvellement récupérée depuis base avec " + Integer.toString(mNewsList.size()) + " elements");
                Intent intent = new Intent(getActivity(),
                        SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               startActivity(intent);
               mNewsList.size();
            }
            // si Newslist null
            else {
                JLogger.d(TAG, "De nouveau null");
                Intent intent = new Intent(getActivity(),
                        SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // The next page starts right after the rows the database returned.
            mCurPage = mNewsList.size();
            // save news list in case we restart the fragment
            DataManager.getInstance().setNewsListHeadLine(mNewsList);
        } else {
            // The next page starts right after the items already shown.
            mCurPage = mNewsList.size();
        }
        mListView.setOnItemClickListener(this);
        // track pub only if we have network
        if (Utils.isNetworkAvailable(this.getActivity())) {
            JLogger.d(TAG, "Network available et rajout de la banniere");
            // Header and footer are added before setAdapter, since older ListView versions don't
            // accept them once an adapter is set. The banner container starts hidden, and
            // BannerHandler receives both views.
            mListView.addHeaderView(mHeaderPub);
            mContainerSAS.setVisibility(View.GONE);
            mBackgroundShadow.setVisibility(View.GONE);
        }

        // add the custom view as a footer
        mListView.addFooterView(mFooterList);
        mAdapter = new AdvancedListAdapter<News>(this.getActivity(),
                R.layout.home_cell_listview, HomeListViewHolder.class,
                mNewsList);

        mListView.setAdapter(mAdapter);

        // open banner
        if (Utils.isNetworkAvailable(this.getActivity())) {
            initBannerView();
            loadBannerAd();
        }
        // An empty list hides the footer, shows the loader and asks for the main news. The result
        // is matched in onCallResult.
        if (mNewsList.size() == 0) {
        	JLogger.d(TAG, "Newslist a 0, jappelle main news");
            mFooterList.setVisibility(View.GONE);
            mIncludeLoader.setVisibility(View.VISIBLE);
            mRefreshHeadLineRequest = Caller.getInstance()
                    .getMainNews();
        }
        mListView.setOnScrollListener(this);
    }

    /**
     * On click sur un item de la liste
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // there is a header view,so we have to remove..

        int i = position - mListView.getHeaderViewsCount();
        // Positions count the banner header when there is one. i < 0 means the header was tapped,
        // and i >= size means the footer was tapped.
        if (i >= 0 && i < mNewsList.size()) {
            // position in DataManager.newsList must be modified
            DataManager.getInstance().setDisplayRelatedNews(false);
            // The detail screen reads the list and the index from DataManager, so they must be set
            // before it starts.
            DataManager.getInstance().setCurrentNewsList(mNewsList);
            DataManager.getInstance().setCurrentIndex(i);
            DataManager.getInstance().setCurrentSection("Headlines");
            // Saved before opening the detail screen. On return, onResume notifies the adapter so
            // the row shows as seen.
            mNewsList.get(i).setAlreadySeen(true);
            // saving in database
            DatabaseManager.getInstance().save(mNewsList.get(i));
            startActivity(new Intent(HeadLineFragment.this.getActivity(),
                    DetailNewsActivity.class));
        }
    }

    @Override
    public void onRefresh() {
        JLogger.d(TAG, "refresh triggered");
        // Refresh Clicked
        if (mNetworkState != null && mNetworkState.getActiveNetworkInfo() == null) {
            // if no network, display a toast
            Toast.makeText(this.getActivity(),
                    getString(R.string.label_no_network), Toast.LENGTH_SHORT)
                    .show();
        }

        // IF there are no news in listView ..we have to indicate to the user

        if (mNewsList.size() == 0) {
        	JLogger.d(TAG, "refresh news list a 0");
            mIncludeLoader.setVisibility(View.VISIBLE);
        }else{
        	JLogger.d(TAG, "refresh news list pleine");
            mIncludeLoader.setVisibility(View.GONE);
        }
        mRefreshHeadLineRequest = Caller.getInstance()
                .getMainNews();
        // Lets scroll pagination start again after a refresh.
        mDataCurentlyLoad = false;
        JLogger.d(TAG, mRefreshHeadLineRequest.getUrl());
    }

    
    
    /**
     * Init Banner view
     */
    private void initBannerView() {
        // Find the banner view and attach its response handler

        Context context = this.getActivity();
        mBannerView = (SASBannerView) mHeaderPub.findViewById(R.id.banner);
        BannerHandler bh = new BannerHandler();
        mBannerResponseHandler = bh.initBannerView(context, mBannerView,
                mContainerSAS, mBackgroundShadow);
    }

    /**
     * Call the server and load banner
     */
    private void loadBannerAd() {
        mBannerView.loadAd(
Constants.SITE_ID, // siteId
                Constants.PAGE_ID, // pageId
                Constants.LEADERBOARD_ID, // formatId
true, "", // keywordTarget
                mBannerResponseHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        JLogger.d(TAG, "On Pause");
        // unregister receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReciver);
        Caller.getInstance().removeOnCallerResultListener(this);
    }

    @Override
    public void onResume() {
        JLogger.d(TAG, "On Resume");
        // register receiver on the local bus RefreshService sends on
        mBroadcastReciver = new FinishedRefreshBroadCastRecievers(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReciver,
                new IntentFilter("com.fensaro.newsautorefreshed"));
        mAdapter.notifyDataSetChanged();
        // Removed in onPause, so this fragment gets no Caller results while paused.
        Caller.getInstance().addOnCallerResultListener(this);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // SMART adserver call banner onDestroy()
        if (mBannerView != null) {
            mBannerView.onDestroy();
        }
        // track end fragment
        EasyTracker.getInstance().activityStop(getActivity());
        JLogger.d(TAG, "On Destroy");
        super.onDestroy();
    }

    @Override
    public void onCallResult(Request request, Object result) {
    	JLogger.d(TAG, "On Call Result");

        // Results are matched only against the last request of each kind. Anything else reaches
        // only the refresh-button reset below.
        if (request.equals(mMoreHeadlineRequest)) {
        	JLogger.d(TAG, "On Call Result mMoreHeadlineRequest");
            if (result != null) {

                NewsWrapper newsWrapper = (NewsWrapper) result;
                List<News> listNews = newsWrapper.getNewsList();
                // call the async task to put the news in Database
                AsyncPutNewsInBase putInBase = new AsyncPutNewsInBase(listNews,
                        mListenerLoadMore = new ListenerLoadMoreNews());
                putInBase.execute();
            }

        } else if (request.equals(mRefreshHeadLineRequest)) {
        	JLogger.d(TAG, "On Call Result mRefreshHeadLineRequest");
            // store the date of the last headline update
            DataManager.getInstance().setLastUpdateHeadline(
                    Utils.getCurrentDateInString());
            List<News> listNews = ((NewsWrapper) result).getNewsList();
            // call the async task to put the news in Database
            AsyncPutNewsInBase putInBase = new AsyncPutNewsInBase(listNews,
                    mListenerRefresh = new ListenerNewsRefreshed());
            putInBase.execute();
            mIncludeLoader.setVisibility(View.GONE);
        }

        // The refresh button animation stops after any result, whatever its request.
        if (DataManager.getInstance().getRefreshButton()
                .getActionView() != null) {
            DataManager.getInstance().getRefreshButton().getActionView()
                    .clearAnimation();
            DataManager.getInstance().getRefreshButton().setActionView(null);
        }
    }

    @Override
    public void onCallError(Request request, Exception e) {
    	JLogger.d(TAG, "On Call Error");
        // Clearing the flag lets the next scroll to the bottom retry.
        if (request.equals(mMoreHeadlineRequest)) {
            mDataCurentlyLoad = false;
            JLogger.w(TAG, e.getMessage());
        } else if (request.equals(mRefreshHeadLineRequest)) {
            mIncludeLoader.setVisibility(View.GONE);
            JLogger.w(TAG, e.getMessage());
        }
        // As after any result, the refresh button stops spinning.
        DataManager.getInstance().getRefreshButton().setActionView(null);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the banner header and the footer. With 1 header, 20 news and 1
        // footer the total is 22, so a page loads only when the footer row is on screen (first 12
        // + visible 10 = 22).
        int lastInScreen = firstVisibleItem + visibleItemCount;

        // load earlier news only if data finished loading before & size of
        // newsList positive
        if ((lastInScreen == totalItemCount) && !mDataCurentlyLoad
                && (mNewsList.size() > 0)) {
            // add pagination
            mDataCurentlyLoad = true;
            // Offline, the next page is read from the database at the same offset and appended
            // right away.
            if (mNetworkState != null
                    && mNetworkState.getActiveNetworkInfo() != null) {
                mMoreHeadlineRequest = Caller.getInstance()
                        .getMainNewsWithOffset(mCurPage);
            } else {
                addNewsToEndOfList(DatabaseManager
                        .getInstance()
                        .getAllNewsSortedByPublicationDateWithOffset(mCurPage));
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void refreshHeadlineFinished(List<News> NewsList) {
        JLogger.d(TAG, "refreshHeadlineFinished");
    }

    /**
     * Refresh List and notify DATA SET changed
     */
    public void refreshList(List<News> NewsList) {
    	JLogger.d(TAG, "refresh List");
        // A null or empty result leaves the current list and offset unchanged.
        if (NewsList == null || NewsList.size() == 0) {
        	JLogger.d(TAG, "refresh news list null or 0");
        } else {
        	JLogger.d(TAG, "portion de code in refresh list");
        	// The list is refilled in place rather than reassigned, so mNewsList stays the object
        	// that was passed to the adapter when it was built.
        	mNewsList.clear();
            mNewsList.addAll(NewsList);
            // The offset goes back to the page size whatever the number of items received.
            mCurPage = PAGINATION_STEP;
            // hide frame to users
            mIncludeLoader.setVisibility(View.GONE);
            // NewsList is non-empty here, so the footer that was hidden for an empty list comes
            // back.
            if (mNewsList.size() > 0) {
                mFooterList.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ListenerLoadMoreNews implements PutNewsInBaseListener {
        @Override
        public void newsPutedInBase(List<News> newsList) {
        	JLogger.d(TAG, "ListenerLoadMoreNews");
            addNewsToEndOfList(newsList);
            // Sent only after the news is written to the database.
            sendBroadCastForMostPopularFragment();
        }
    }

    private class ListenerNewsRefreshed implements PutNewsInBaseListener {
        @Override
        public void newsPutedInBase(List<News> newsList) {
        	JLogger.d(TAG, "ListenerNewsRefreshed");
            refreshList(newsList);
            sendBroadCastForMostPopularFragment();
        }
    }

    /**
     * Add the incoming news to the end of the list
     * 
     * @param newsList
     */
    private void addNewsToEndOfList(List<News> newsList) {
    	JLogger.d(TAG, "addNewsToEndOfList");
        int nbNewsAdded = 0;
        // Items the list already contains are skipped, but the offset grows by all those
        // received. If 20 arrive and 5 are already shown, 15 are added and mCurPage grows by 20.
        for (News n : newsList) {
            if (!mNewsList.contains(n)) {
                mNewsList.add(n);
                nbNewsAdded++;
            }
        }
        // A page that adds nothing is not redrawn: the redraw would call onScroll with the end
        // still on screen and ask for the same page again, over and over.
        if (nbNewsAdded > 0) {
            mAdapter.notifyDataSetChanged();
        }
        // Cleared here for both the network and the offline path, so the next scroll to the bottom
        // can load again.
        mDataCurentlyLoad = false;
        mCurPage = mCurPage + newsList.size();
    }

    public interface OnClickNewsListener {
        void onClickNews();
    }


    private void sendBroadCastForMostPopularFragment() {
    	JLogger.d(TAG, "sendBroadCastForMostPopularFragment");
        // messaging pattern in order to follow which most popular
        // fragment should be started
        Intent intent = new Intent();
        intent.setAction("com.fensaro.finishedloadingmostpopular");
        Activity activity = getActivity();
        // getActivity() is null once the fragment is detached, and then the broadcast is skipped.
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    @Override
    public void onRefreshBroadcast() {
        JLogger.d(TAG, "onRefreshBroadcast");
        // refresh listview data
        refreshList(DatabaseManager.getInstance()
                .getAllNewsSortedByPublicationDate(PAGINATION_STEP));
    }

    @Override
    public void notifyRestart() {

        // if network available we call banner
    	JLogger.d(TAG, "notifyRestart");
        // Restart can be notified while detached. The banner is reloaded only with an activity and
        // a network.
        if (getActivity() != null) {
            if (Utils.isNetworkAvailable(this.getActivity())) {
                initBannerView();
                loadBannerAd();
            }
        }

    }

}
