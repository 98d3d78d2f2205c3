/*
 * Lists the news of the category chosen in DataManager, with a banner header, a footer for loading
 * more, pull-to-refresh and paging on scroll. AsyncLoadCatNews fills the first rows through
 * newsPutedInBase. Reaching the end of the list sends a paged request through the shared Caller,
 * and a pull sends a request at offset 0. Results are matched against the two stored requests: a
 * page is appended and a refresh replaces the list, and both are saved through AsyncPutNewsInBase.
 * mCurPage is the news offset for the next page, and mDataCurentlyLoad keeps at most one page
 * request running at a time.
 */
package com.fensaro.confectionerynews.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.fensaro.confectionerynews.asyncTask.AsyncLoadCatNews;
import com.fensaro.confectionerynews.asyncTask.AsyncPutNewsInBase;
import com.fensaro.confectionerynews.asyncTask.AsyncRefreshNewsByCategories;
import com.fensaro.confectionerynews.helper.BannerHandler;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.interfaces.FragmentOnRestartListener;
import com.fensaro.confectionerynews.interfaces.PutNewsInBaseListener;
import com.fensaro.confectionerynews.interfaces.Refreshable;
import com.fensaro.confectionerynews.model.Categories;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;
import com.fensaro.confectionerynews.utils.Utils;
import com.fensaro.confectionerynews.viewHolders.HomeListViewHolder;
import com.fensaro.confectionerynews.views.PullToRefreshListView;

import framework.androidapp.adapter.AdvancedListAdapter;
import framework.androidapp.webservices.rest.Request;

import java.util.ArrayList;
import java.util.List;

public class NewsByCategorieFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener, PutNewsInBaseListener, Caller.OnCallerResultListener,
		AbsListView.OnScrollListener, AsyncRefreshNewsByCategories.NewsByCategRefreshedListener, Refreshable, FragmentOnRestartListener {

	private static final String TAG = "NewsByCategorieFragment";

	
	
	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Page size; a first page shorter than this is taken as the last, and newsPutedInBase removes
	 * the footer.
	 */
	private int PAGINATION_STEP = 20;

	private View mHeaderPub;
	private View mFooterList;

	/**
	 * The offset of the next page in news items, not a page number; it advances by whole pages or
	 * by the rows received.
	 */
	private int mCurPage;
	/**
	 * The paging lock: while true, onScroll sends no request. It starts true so paging waits for
	 * the first data.
	 */
	private boolean mDataCurentlyLoad;

	AdvancedListAdapter<News> mAdapter;
	
	private Categories mCurrentCat;

	private List<News> mNewsList = new ArrayList<News>();

	/**
	 * The pending page request, matched in onCallResult and onCallError against results from the
	 * shared Caller.
	 */
	private Request mMoreNewsByCategorieRequest;

	NewsByCategorieFragment mSelf;
	
	private ConnectivityManager mNetworkState;

	//SAS
	private SASBannerView	mBannerView = null;
	
	//VIEW
	private View mViewLoading;
	
	//Containers UI !
	private View mBackgroundShadow;
	private View mContainerSAS;
	
	private SASAdView.AdResponseHandler mBannerResponseHandler;
	
	//REQUEST
	private Request mRefreshNewsByCateg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.screen_newslist_fragment, container, false);

		mViewLoading = v.findViewById(R.id.include_load_more_news);

		mNetworkState = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		mCurPage = 0;

		mSelf = this;
		// Set before the first load so that scroll events while the list is still empty request
		// nothing.
		mDataCurentlyLoad = true;
		mFooterList = inflater.inflate(R.layout.footer_header_list_news, null, false);

		// Ajout head pub
		mHeaderPub = inflater.inflate(R.layout.header_pub_listing, null, false);
		mContainerSAS = mHeaderPub.findViewById(R.id.containerBanner);
		mBackgroundShadow = mHeaderPub.findViewById(R.id.shadowBanner);
		mContainerSAS.setVisibility(View.GONE);
		mBackgroundShadow.setVisibility(View.GONE);
		
		//LOAD NEWS !
		// On recupere la categorie pour creer la vue qui contient les news
		
		mCurrentCat = DatabaseManager.getInstance().getCategoriesById(DataManager.getInstance().getCatToDisplay());

		// The task gets this fragment and reports its rows back through the listener methods here.
		AsyncLoadCatNews getNewsFromFlux = new AsyncLoadCatNews(mSelf);

		getNewsFromFlux.execute();

		mPullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.list_news_categ);

		mPullToRefreshListView.addHeaderView(mHeaderPub);

		// The footer is only added when online; offline the header row stays in the list but its
		// view is hidden until notifyRestart shows it.
		if (mNetworkState.getActiveNetworkInfo() != null) {
			mPullToRefreshListView.addFooterView(mFooterList);
		} else {
			mHeaderPub.setVisibility(View.GONE);
		}

		// On a first creation the list is still empty here, so the loader shows and the footer
		// stays hidden until data arrives.
		if (mNewsList.size() == 0) {
			mViewLoading.setVisibility(View.VISIBLE);
			mFooterList.setVisibility(View.GONE);
		}

		// The adapter wraps mNewsList, so every change below is made on that list and followed by
		// notifyDataSetChanged.
		mAdapter = new AdvancedListAdapter<News>(getActivity(), R.layout.home_cell_listview, HomeListViewHolder.class, mNewsList);

		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnScrollListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);

		initBannerView();
		loadBannerAd();

		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getTracker().sendView("/Category/" + DataManager.getInstance().getCurrentSection());
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void newsPutedInBase(List<News> newsList) {
		// A null list changes nothing and leaves the paging lock set.
		if (newsList != null) {
			mNewsList.addAll(newsList);
			mAdapter.notifyDataSetChanged();

			mViewLoading.setVisibility(View.GONE);
			mFooterList.setVisibility(View.VISIBLE);

			// Moins d'une page complète : plus de news à charger
			if (newsList.size() < PAGINATION_STEP) {
				// With the footer gone and the lock still true, no further page is requested, for
				// example after 12 rows when the step is 20.
				mPullToRefreshListView.removeFooterView(mFooterList);
			} else {
				// A full page, for example 20 rows, moves the offset from 0 to 20 and releases the
				// lock for the next scroll.
				mCurPage += PAGINATION_STEP;
				mDataCurentlyLoad = false;
			}
		}
	}

	public void getDataFromWS(List<News> newsList) {
		if (newsList != null) {

			// Stamps and saves the category's update time before its rows replace the list.
			mCurrentCat.setLastUpdate(Utils.getCurrentDateInString());

			DatabaseManager.getInstance().save(mCurrentCat);

			mNewsList.clear();
			mNewsList.addAll(newsList);

			mAdapter.notifyDataSetChanged();

			mViewLoading.setVisibility(View.GONE);
			mFooterList.setVisibility(View.VISIBLE);

			// The offset moves a whole step no matter how many rows arrived.
			mCurPage += PAGINATION_STEP;
			mDataCurentlyLoad = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Header rows count in list positions, so position 1 under the banner header is news index
		// 0; taps on the header or footer fall outside the range below.
		int newsIndex = position - mPullToRefreshListView.getHeaderViewsCount();

		if (newsIndex >= 0 && newsIndex < mNewsList.size()) {

			DataManager.getInstance().setDisplayRelatedNews(false);
			DataManager.getInstance().setCurrentNewsList(mNewsList);
			DataManager.getInstance().setCurrentIndex(newsIndex);
			// The section name comes from the category loaded in onCreateView.
			DataManager.getInstance().setCurrentSection(mCurrentCat.getName());

			mNewsList.get(newsIndex).setAlreadySeen(true);
			DatabaseManager.getInstance().save(mNewsList.get(newsIndex));
			
			Intent i = new Intent(getActivity(), DetailNewsActivity.class);

			startActivity(i);
		}

	}

	@Override
	public void onRefresh() {
		
		
		if (mNetworkState != null && mNetworkState.getActiveNetworkInfo() == null)
			Toast.makeText(getActivity(), "No network available...", Toast.LENGTH_SHORT).show();

		// A refresh always asks for offset 0 and is told apart from page requests by the stored
		// request.
		mRefreshNewsByCateg = Caller.getInstance().getNewsFromeCategories(0,
				DataManager.getInstance().getCatToDisplay());

		// Releasing the lock also lets paging start again after a short page had stopped it.
		mDataCurentlyLoad = false;
	}

	
	
	/************************ BANNER SAS ********************************/
	
	private void initBannerView(){
		
		Context context		= getActivity();
		
		// Récupère la bannière dans le header.
		mBannerView = (SASBannerView)mHeaderPub.findViewById(R.id.banner);
		
        // On utilise un handler qui va nous permettre de recevoir l'information d'échec ou de succès de la bannière
		
		BannerHandler bannerHandler = new BannerHandler();		
		mBannerResponseHandler = bannerHandler.initBannerView(context, mBannerView, mContainerSAS, mBackgroundShadow);
		
	}

	@Override
	public void onResume() {
	
		// Redraws rows changed while away, such as the seen flag set in onItemClick.
		mAdapter.notifyDataSetChanged();
		super.onResume();

		
		Caller.getInstance().addOnCallerResultListener(this);
	}

	@Override
	public void onPause() {
		
		
		super.onPause();

		// Results that arrive after this point are not delivered to this fragment until onResume
		// adds it again.
		Caller.getInstance().removeOnCallerResultListener(this);
		Log.e("NewsByCategorieFragment", "PAUSE");
		
			
	}
	
	private void loadBannerAd(){
		
		// Chargement de la bannière :
        // Nous appelons la méthode loadAd() du SASBannerView avec l'ID de Site, l'ID de Page, l'ID de Format "8394", le flag Transparent à "true", targetParams à "" et le AdResponseHandler mBannerResponseHandler
        mBannerView.loadAd(Constants.SITE_ID, Constants.PAGE_ID, Constants.LEADERBOARD_ID, true, "", mBannerResponseHandler);
		
	}
	/****************************************************************************/
	
	@Override
	public void onDestroy() {
		
		Log.e("NewsByCategorieFragment", "DESTROY");
		
		// On appelle la méthode onDestroy() de la bannière 
		if (mBannerView != null) {
			// mBannerView is set in onCreateView, so it is only null if the view was never
			// created.
			mBannerView.onDestroy();
		}
		EasyTracker.getInstance().activityStop(getActivity());
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// lastInScreen equals totalItemCount when the last row, counting header and footer, is on
		// screen; for example, first 14 plus 8 visible against 22 rows.
		int lastInScreen = firstVisibleItem + visibleItemCount;

		if (lastInScreen == totalItemCount) {
			// Paging needs the lock free, a network and at least one row, so an empty list never
			// triggers a page.
			if (!mDataCurentlyLoad && mNetworkState.getActiveNetworkInfo() != null && mNewsList.size() > 0) {
				// The lock is set before the request so the repeated scroll events of one fling
				// send only one request.
				mDataCurentlyLoad = true;

				mMoreNewsByCategorieRequest = Caller.getInstance().getNewsFromeCategories(
						mCurPage, DataManager.getInstance().getCatToDisplay());
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onCallResult(Request request, Object result) {
		if (request.equals(mMoreNewsByCategorieRequest)) {
			List<News> listNews = ((NewsWrapper) result).getNewsList();
			
			addNewsToEndOfList(listNews);
			// Rows received from the server are stored locally with no listener, so nothing comes
			// back from this task.
			AsyncPutNewsInBase async = new AsyncPutNewsInBase(listNews, null);
			async.execute();

			mFooterList.setVisibility(View.VISIBLE);

		} else if(request.equals(mRefreshNewsByCateg)){
			// A refresh replaces the list and resets the offset to one step in refreshList.
			List<News> listNews = ((NewsWrapper) result).getNewsList();
			refreshList(listNews);
			// Ends the pull indicator that the list shows while a refresh is running.
			mPullToRefreshListView.onRefreshComplete();
			AsyncPutNewsInBase async = new AsyncPutNewsInBase(listNews, null);
			async.execute();

			mFooterList.setVisibility(View.VISIBLE);
		}
		// This runs for every result, including unmatched ones, so any completed call stops the
		// refresh button animation.
		if(DataManager.getInstance().getRefreshButton().getActionView() != null){
			DataManager.getInstance().getRefreshButton().getActionView().clearAnimation();
			DataManager.getInstance().getRefreshButton().setActionView(null);
		}
	}

	@Override
	public void onCallError(Request request, Exception e) {
		// A failed page lets the next scroll to the end ask again.
		if (request.equals(mMoreNewsByCategorieRequest))
			mDataCurentlyLoad = false;
		// A failed refresh must still end the pull indicator, or it would keep spinning.
		if (request.equals(mRefreshNewsByCateg))
			mPullToRefreshListView.onRefreshComplete();
		// As after any result, the refresh button stops spinning.
		DataManager.getInstance().getRefreshButton().setActionView(null);
	}

	@Override
	public void onNewsByCategoriesRefreshed(List<News> newsList) {
		refreshList(newsList);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		Log.e("NewsByCategorieFragment", "DETACH");
	}

	public void refreshList(List<News> newsList) {
		// An empty or null refresh keeps the current rows, offset and footer as they were.
		if (newsList != null && newsList.size() != 0) {
			mNewsList.clear();
			mNewsList.addAll(newsList);

			// The next page starts after the first one, whatever the number of news received.
			mCurPage = PAGINATION_STEP;
			mFooterList.setVisibility(View.VISIBLE);
			mViewLoading.setVisibility(View.GONE);

			
			
			// The paging lock is not touched here; onRefresh already released it.
			mAdapter.notifyDataSetChanged();
			
		}
	}
	
	/**
	 * Rows already in the list, matched by equals, are skipped, but mCurPage advances by all the
	 * rows received, as the server counts them. For example, 20 received with 3 duplicates adds 17
	 * and moves the offset by 20. A page that adds nothing leaves the list unredrawn, so the end
	 * still on screen asks again only when scrolled. Unlike newsPutedInBase, a short page does not
	 * remove the footer here.
	 */
	private void addNewsToEndOfList(List<News> newsList){
		int nbNewsAdded = 0;
		for(News news : newsList){
			if(!mNewsList.contains(news)){
				mNewsList.add(news);
				nbNewsAdded++;
			}
		}
		
		mViewLoading.setVisibility(View.GONE);
		mFooterList.setVisibility(View.VISIBLE);
		
		if (nbNewsAdded > 0)
			mAdapter.notifyDataSetChanged();
		
		// Releasing the lock after every page, even one that added nothing, lets the next scroll
		// to the end ask again.
		mDataCurentlyLoad = false;
		
		mCurPage+=newsList.size();
		
	}

	@Override
	public void notifyRestart() {
		if(getActivity() != null && Utils.isNetworkAvailable(getActivity())){
			// The header added in onCreateView, hidden there when offline, shows again.
			mHeaderPub.setVisibility(View.VISIBLE);
			
			// The banner is set up again each time the fragment restarts online.
			initBannerView();
			loadBannerAd();
		}
	}

}
