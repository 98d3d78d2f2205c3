/*
 * Reloads one of four news screens from the web service. execute takes a screen type, and
 * doInBackground registers this task with the Caller singleton, sends the matching request and
 * returns at once. The answer arrives later in onCallResult, which stores it through
 * DatabaseManager, reads the list back and passes it to the fragment's refreshList. The fragment
 * given to the constructor must be of the class that matches the type, because it is cast only
 * when the answer arrives.
 */
package com.fensaro.confectionerynews.asyncTask;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.fragments.HeadLineFragment;
import com.fensaro.confectionerynews.fragments.MostPopularFragment;
import com.fensaro.confectionerynews.fragments.NewsByCategorieFragment;
import com.fensaro.confectionerynews.fragments.NewsMediaFragment;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.Comments;
import com.fensaro.confectionerynews.model.Gallery;
import com.fensaro.confectionerynews.model.MostPopularNews;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;
import com.fensaro.confectionerynews.utils.Utils;

import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest.Request;

import java.util.ArrayList;
import java.util.List;

public class AsyncRefreshList extends AsyncTask<Integer, Integer, Void> implements Caller.OnCallerResultListener{

	private Fragment mFragment;
	private Request mMainNewsRequest;
	private static final String TAG ="AsyncRefreshList";
	/**
	 * Starts as HEADLINE but is replaced by the first execute argument before any request is sent.
	 */
	private int mCurFragmentType;

	/**
	 * public constructor, takes the fragment to refresh.
	 */
	public AsyncRefreshList(Fragment mainFragment) {
		this.mFragment = mainFragment;
		mCurFragmentType = Constants.HEADLINE;
	}

	@Override
	protected Void doInBackground(Integer... params) {	  
		// execute must be given at least one Integer. A type other than the four handled here
		// registers nothing and sends nothing, so the task ends without effect.
		mCurFragmentType = params[0];
		if(mCurFragmentType == Constants.HEADLINE) {
			JLogger.d(TAG, "Refresh headline !");
			Caller.getInstance().addOnCallerResultListener(this);
			mMainNewsRequest = Caller.getInstance().getMainNews();

		} else if(mCurFragmentType == Constants.MOST_POPULAR) {
			JLogger.d(TAG, "Refresh most popular !");
			Caller.getInstance().addOnCallerResultListener(this);
			mMainNewsRequest = Caller.getInstance().getAllMostPopularNews();
		}
		else if(mCurFragmentType == Constants.MULTIMEDIA) {
			JLogger.d(TAG, "Refresh multimedia !");
			Caller.getInstance().addOnCallerResultListener(this);
			mMainNewsRequest = Caller.getInstance().getMediaNews();
		} else if(mCurFragmentType == Constants.CATEGORIES_NEWS) { // The cat news fragment has to be reloaded
			JLogger.d(TAG, "Refresh CAT NEWS !");
			Caller.getInstance().addOnCallerResultListener(this);
			mMainNewsRequest = Caller.getInstance().getNewsFromeCategories(0, DataManager.getInstance().getCatToDisplay()); // Le premier appel est toujours la page 0
		}

		return null;
	}


	/**
	 * Rewrites only news that are new, whose modification date differs from the stored one, or
	 * whose stored edition is not the current one. For example, with current edition 3, a stored
	 * copy of edition 2 is saved again with edition 3, keeps its bookmark, has its popular value
	 * reset to 0 and is marked unseen. A stored copy of edition 3 with the same date is left as it
	 * is.
	 */
	private void putNewsInBase(NewsWrapper nw) {

		List<News> newsToUpdateOrCreate = new ArrayList<News>();

		int currentEdition = DataManager.getInstance().getPrefValue();
		for(int i=0; i<nw.getNewsList().size();i++) {

			News storedNews = DatabaseManager.getInstance().getNewsWithId(nw.getNewsList().get(i).getId());
			if(storedNews == null || (storedNews.getModificationDate() != nw.getNewsList().get(i).getModificationDate())
					||  storedNews.getEdition() != currentEdition) {
				News newsToSave = nw.getNewsList().get(i);
				nw.getNewsList().get(i).setStringRelatedNews(Utils.intArrayToFormatedString(newsToSave.getRelatedNews()));
				nw.getNewsList().get(i).setStringCategories(Utils.intArrayToFormatedString(newsToSave.getCategories()));
				nw.getNewsList().get(i).setPopularValue(0);
				nw.getNewsList().get(i).setEdition(currentEdition);
				if(storedNews != null) {
					nw.getNewsList().get(i).setBookmark(storedNews.isBookmark());
				}
				else {
					nw.getNewsList().get(i).setBookmark(false);
				}
				nw.getNewsList().get(i).setAlreadySeen(false);

				// Comments and gallery items are linked to their news id before saving. Both
				// arrays are iterated directly, so neither may be null.
				Comments[] commentTab = newsToSave.getComments();
				for(Comments commentsToSave : commentTab) {
					commentsToSave.setRelatedNews(newsToSave.getId());
				}

				Gallery[] galleryTab = newsToSave.getRelatedGallery();
				for(Gallery galleryToSave : galleryTab) {
					galleryToSave.setRelatedNews(newsToSave.getId());
				}

				newsToUpdateOrCreate.add(nw.getNewsList().get(i));
			}			
		}
		// All qualifying news are written in one call, which also runs with an empty list when
		// nothing changed.
		DatabaseManager.getInstance().saveNews(newsToUpdateOrCreate);
	}


	@Override
	public void onCallResult(Request request, Object result) {
		// Checking against the request this task sent ignores answers to other requests that reach
		// this listener. A null result is ignored as well.
		if(result != null && request.equals(mMainNewsRequest)) {
			NewsWrapper tmpMediaNews;
			if(mCurFragmentType == Constants.HEADLINE) {
				JLogger.d(TAG, "Rafresh headline Done !");
				HeadLineFragment fragment = (HeadLineFragment) mFragment;
				NewsWrapper tmpNewsWrapper = (NewsWrapper) result;
				DataManager.getInstance().setLastUpdateHeadline(Utils.getCurrentDateInString());
				
				DatabaseManager.getInstance().putNewsInBaseHeadlineNews(tmpNewsWrapper);
				fragment.refreshList(DatabaseManager.getInstance().getAllNewsSortedByPublicationDate(Constants.NB_NEWS_HEADLINE));
				
			} else if(mCurFragmentType == Constants.MOST_POPULAR) {// most popular
				JLogger.d(TAG, "Rafresh most popular Done !");
				MostPopularFragment fragment = (MostPopularFragment) mFragment;
				DataManager.getInstance().setLastUpdateMostPopular(Utils.getCurrentDateInString());
				MostPopularNews news = (MostPopularNews)result;
				
				// The list shown comes from the database, not from the downloaded result.
				fragment.refreshList(DatabaseManager.getInstance().getMostPopularNews());
			}
			else if(mCurFragmentType == Constants.MULTIMEDIA) {// Multimedia
				JLogger.d(TAG, "Rafresh multimedia news !");
				DataManager.getInstance().setLastUpdateMedia(Utils.getCurrentDateInString());
				NewsMediaFragment fragment = (NewsMediaFragment) mFragment;
				tmpMediaNews = (NewsWrapper) result;
				putNewsInBase(tmpMediaNews);
				// Shows at most 20 media news, read back after the save above.
				fragment.refreshList(DatabaseManager.getInstance().getMediaNews(20));
			} else if(mCurFragmentType == Constants.CATEGORIES_NEWS) { // CATEGORIES
				JLogger.d(TAG, "Rafresh categories news !");
				NewsByCategorieFragment fragment = (NewsByCategorieFragment) mFragment;
				tmpMediaNews = (NewsWrapper) result;
				fragment.refreshList(DatabaseManager.getInstance().putInBaseAndGetFormatList(tmpMediaNews));
			}
		}
	}


	@Override
	public void onCallError(Request request, Exception exception) {

	}
}
