/*
 * Shows the most popular news in a list under an optional banner header and opens a tapped item in
 * DetailNewsActivity. Rows come from the local database first, and the cache is dropped when its
 * edition differs from the stored preference. When the list is empty, or when a pull refresh or a
 * broadcast asks for it, a request goes through the shared Caller. Its result is matched by
 * request identity, passed through AsyncRefreshMostPopular, and comes back to refreshList, which
 * refills the list the adapter holds. onResume and onPause register and unregister the broadcast
 * receiver and the Caller listener as a pair.
 */
package com.fensaro.confectionerynews.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
import com.fensaro.confectionerynews.asyncTask.AsyncRefreshMostPopular;
import com.fensaro.confectionerynews.helper.BannerHandler;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.interfaces.FragmentOnRestartListener;
import com.fensaro.confectionerynews.interfaces.Refreshable;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.PopularNewsWrapper;
import com.fensaro.confectionerynews.utils.Utils;
import com.fensaro.confectionerynews.viewHolders.HomeListViewHolder;

import framework.androidapp.Log.JLogger;
import framework.androidapp.adapter.AdvancedListAdapter;
import framework.androidapp.webservices.rest.Request;

import java.util.ArrayList;
import java.util.List;

public class MostPopularFragment extends Fragment implements AdapterView.OnItemClickListener, Caller.OnCallerResultListener, AsyncRefreshMostPopular.RefreshMostPopularListener, Refreshable, FragmentOnRestartListener {

	private static final String TAG = "MostPopularFragment";
	private ListView mPullToRefreshListView;
	private AdvancedListAdapter<News> mAdapter;
	/**
	 * The adapter's backing list; refreshList refills this same object, and onItemClick hands this
	 * same reference to DataManager.
	 */
	private List<News> mNewsList;
	/**
	 * The news from the last matched server response, kept so the broadcast receiver can replay it
	 * without a new request.
	 */
	private List<News> mListNews;

	private View mHeaderPub;

	private PopularNewsWrapper mWrapper;

	/**
	 * The latest most-popular request; Caller reports other requests to this listener too, so
	 * results are matched against this value.
	 */
	private Request mRequestRefresh;
	private ConnectivityManager mNetworkState;

	private View mIncludeLoader;

	private FinishedLoadingForMostPopularBroadcast mBroadcast;

	private static int OFFSET_ITEM = 1;

	private SASBannerView	mBannerView = null;
	
	//Containers UI !
	private View mBackgroundShadow;
	private View mContainerSAS;
	
	private SASAdView.AdResponseHandler mBannerResponseHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.newslist_fragment, container, false);

		mNetworkState = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		Caller.getInstance().addOnCallerResultListener(this);

		mIncludeLoader = v.findViewById(R.id.include_load_more_news);

		
		mPullToRefreshListView = (ListView) v.findViewById(R.id.mylist);

		
		mHeaderPub = inflater.inflate(R.layout.header_pub_listing, null, false);
		mContainerSAS = mHeaderPub.findViewById(R.id.containerBanner);
		mBackgroundShadow = mHeaderPub.findViewById(R.id.shadowBanner);
		// Both banner containers start hidden and are handed to BannerHandler in initBannerView.
		mContainerSAS.setVisibility(View.GONE);
		mBackgroundShadow.setVisibility(View.GONE);
		
		// The header and banner are added only when a network is up at creation, so the header
		// count is 0 offline, which onItemClick allows for.
		if (Utils.isNetworkAvailable(getActivity())) {
			mPullToRefreshListView.addHeaderView(mHeaderPub);
			initBannerView();
			loadBannerAd();
		}

		
		// The header must already be in place here, because this call sets the adapter, and older
		// ListView versions reject headers added after an adapter.
		displayMostPopularNewsList(v);
		
		
		//Impression pour google Analytics
		EasyTracker.getInstance().activityStart(getActivity());
		// Analytics tracking started here is stopped in onDestroy.
		EasyTracker.getTracker().sendView("/Most_Popular");
		return v;
	}

	private void displayMostPopularNewsList(View v){
		
		mNewsList = DatabaseManager.getInstance().getMostPopularNews();
		
		if(mNewsList.size() > 0){
			// Only the first cached item's edition is compared; a mismatch throws away the whole
			// cached list, so the empty-list branch below refetches.
			if(mNewsList.get(0).getEdition() != DataManager.getInstance().getPrefValue()){
				mNewsList = new ArrayList<News>();
			}
		}
		
		
		mPullToRefreshListView.setOnItemClickListener(this);

		// The adapter wraps mNewsList itself, so changes made in place only need
		// notifyDataSetChanged.
		mAdapter = new AdvancedListAdapter<News>(getActivity(), R.layout.home_cell_listview, HomeListViewHolder.class, mNewsList);

		mPullToRefreshListView.setAdapter(mAdapter);

		
		if (mNewsList.size() == 0) {
			Log.e("", "List vide");
			mPullToRefreshListView.setVisibility(View.INVISIBLE);
			mIncludeLoader.setVisibility(View.VISIBLE);

			// The loader stays up and the list hidden until refreshList or onCallError shows the
			// list again.
			mRequestRefresh = Caller.getInstance().getAllMostPopularNews();
		}
		
	}

	public String getName() {
		return "mostPopularFragment";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// List positions count header rows; with the banner header, position 1 maps to news index
		// 0, and offline position 0 does.
		int newsIndex = position - mPullToRefreshListView.getHeaderViewsCount();

		// Taps on header rows, or on positions past the data, fall outside this range and are
		// ignored.
		if (newsIndex >= 0 && newsIndex < mNewsList.size()) {

			//Gestion liste related news
			
			DataManager.getInstance().setDisplayRelatedNews(false);
			DataManager.getInstance().setCurrentNewsList(mNewsList);
			DataManager.getInstance().setCurrentIndex(newsIndex);
			DataManager.getInstance().setCurrentSection("Most Popular");

			// The seen flag is saved before the detail screen opens; the notifyDataSetChanged in
			// onResume then redraws the row.
			mNewsList.get(newsIndex).setAlreadySeen(true);

			DatabaseManager.getInstance().save(mNewsList.get(newsIndex));

			Intent i = new Intent(getActivity(), DetailNewsActivity.class);

			startActivity(i);
		}
	}

	@Override
	public void onRefresh() {

		// The toast only warns; the request is still sent.
		if (mNetworkState != null && mNetworkState.getActiveNetworkInfo() == null)
			Toast.makeText(getActivity(), "No network available...", Toast.LENGTH_SHORT).show();

		if (mNewsList.size() == 0) {
			mIncludeLoader.setVisibility(View.VISIBLE);
		} else {
			mIncludeLoader.setVisibility(View.GONE);
		}

		JLogger.d(TAG, "Refresh most popular !");
		mRequestRefresh = Caller.getInstance().getAllMostPopularNews();
	}

	/************************ BANNER SAS ********************************/
	
	private void initBannerView(){
		
		// The banner view lives in the header inflated in onCreateView, so this must run after
		// that inflation.
		Context context		= getActivity();
		
		// Récupère la bannière dans le header.
		mBannerView = (SASBannerView)mHeaderPub.findViewById(R.id.banner);
		
        // On utilise un handler qui va nous permettre de recevoir l'information d'échec ou de succès de la bannière
		
		BannerHandler bannerHandler = new BannerHandler();		
		mBannerResponseHandler = bannerHandler.initBannerView(context, mBannerView, mContainerSAS, mBackgroundShadow);
		
	}
	
	/**
	 * Uses mBannerView and mBannerResponseHandler, so initBannerView must run first.
	 */
	private void loadBannerAd(){
		
		// Chargement de la bannière :
        // Nous appelons la méthode loadAd() du SASBannerView avec l'ID de Site, l'ID de Page, l'ID de Format "8394", le flag Transparent à "true", targetParams à "" et le AdResponseHandler mBannerResponseHandler
        mBannerView.loadAd(Constants.SITE_ID, Constants.PAGE_ID, Constants.LEADERBOARD_ID, true, "", mBannerResponseHandler);
		
	}
	/****************************************************************************/
	
	@Override
	public void onResume() {
		// A new receiver is registered on each resume and removed in onPause, so it only acts
		// while the fragment is resumed.
		mBroadcast = new FinishedLoadingForMostPopularBroadcast();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mBroadcast, new IntentFilter("com.fensaro.finishedloadingmostpopular"));

		// Redraws rows changed while away, such as the seen flag set in onItemClick.
		mAdapter.notifyDataSetChanged();

		Caller.getInstance().addOnCallerResultListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcast);
		Caller.getInstance().removeOnCallerResultListener(this);
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// On appelle la méthode onDestroy() de la bannière
		
		if (mBannerView != null) {
			// mBannerView stays null when no network was found at creation and notifyRestart never
			// set up the banner.
			mBannerView.onDestroy();
		}
		
		EasyTracker.getInstance().activityStop(getActivity());
		
		super.onDestroy();
	}
	
	@Override
	public void onCallResult(Request request, Object result) {
		if (request.equals(mRequestRefresh)) {
			mWrapper = (PopularNewsWrapper) result;
			// mWrapper and mListNews are kept for the broadcast receiver to reuse.
			mListNews = mWrapper.getNewsList();

			// The task reports back through onMostPopularRefreshed, which calls refreshList; only
			// the loader is hidden here, and refreshList shows the list.
			new AsyncRefreshMostPopular(mListNews, this).execute();

			mIncludeLoader.setVisibility(View.GONE);
		}
		
		// This runs for every result, including other requests, so any completed call stops the
		// refresh button animation.
		if(DataManager.getInstance().getRefreshButton().getActionView() != null){
			DataManager.getInstance().getRefreshButton().getActionView().clearAnimation();
			DataManager.getInstance().getRefreshButton().setActionView(null);
		}
		
	}

	@Override
	public void onCallError(Request request, Exception e) {
		if (request.equals(mRequestRefresh)) {

			JLogger.w(TAG, e.getMessage());

			// Showing the list again lets whatever rows are already there stay visible after a
			// failed load.
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mIncludeLoader.setVisibility(View.GONE);
		}
		// As after any result, the refresh button stops spinning.
		DataManager.getInstance().getRefreshButton().setActionView(null);
	}

	@Override
	public void onMostPopularRefreshed(List<News> listNews) {
		refreshList(listNews);
	}

	private class FinishedLoadingForMostPopularBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When a response was already received but the list is still empty, the cached news is
			// processed again instead of refetching.
			if (mWrapper != null && mNewsList != null && mNewsList.size() == 0) {
				mPullToRefreshListView.setVisibility(View.INVISIBLE);
				mIncludeLoader.setVisibility(View.VISIBLE);

				new AsyncRefreshMostPopular(mListNews, MostPopularFragment.this)
				.execute();
			} else {
				mRequestRefresh = Caller.getInstance().getAllMostPopularNews();
			}
		}
	}

	public void refreshList(List<News> newsList) {
		if (newsList != null) {
			// Cleared and refilled in place because the adapter and DataManager hold this same
			// list; a null list leaves everything unchanged.
			mNewsList.clear();
			mNewsList.addAll(newsList);

			mAdapter.notifyDataSetChanged();

			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mIncludeLoader.setVisibility(View.GONE);
		}
	}

	@Override
	public void notifyRestart() {
		// getActivity() is null once the fragment is detached, so the banner is only rebuilt while
		// it is attached and online.
		if(getActivity() != null && Utils.isNetworkAvailable(getActivity())){
			initBannerView();
			loadBannerAd();
		}
	}

}
