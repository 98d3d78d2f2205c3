/*
 * Saves a downloaded batch of headline news and reads back the newest ones on a worker thread,
 * then hands that list to a listener on the UI thread. The list passes from doInBackground to
 * onPostExecute through a field.
 */
package com.fensaro.confectionerynews.asyncTask;

import android.os.AsyncTask;

import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

public class AsyncRefreshHeadLine extends AsyncTask<Void, Void, Void>{

	private static final String TAG = "AsyncRefreshHeadLine";
	/**
	 * Held weakly so that a pending task does not keep the listener alive. If the listener has
	 * been collected, the result is dropped.
	 */
	private WeakReference<RefreshHeadLineFinishedListener> mWeakListener;
	private NewsWrapper mNewsWrapper;
	private List<News> mListeNews;


	public interface RefreshHeadLineFinishedListener {
		public void refreshHeadlineFinished(List<News> list);
	}
	
	public AsyncRefreshHeadLine(NewsWrapper newsWrapper, RefreshHeadLineFinishedListener listener) {
		mNewsWrapper = newsWrapper;
		mWeakListener = new WeakReference<RefreshHeadLineFinishedListener>(listener);
	}

	@Override
	protected Void doInBackground(Void... params) {
		DatabaseManager.getInstance().putNewsInBaseHeadlineNews(mNewsWrapper);	
		// Read after the save so the list includes the news just stored. It holds at most
		// Constants.NB_NEWS_HEADLINE items, sorted by publication date.
		mListeNews = DatabaseManager.getInstance().getAllNewsSortedByPublicationDate(Constants.NB_NEWS_HEADLINE);
		return null;
	}
	
	

	@Override
	protected void onPostExecute(Void result) {
		RefreshHeadLineFinishedListener listener = mWeakListener.get();
		
		if(listener != null) {
			listener.refreshHeadlineFinished(mListeNews);	
		}
		super.onPostExecute(result);
	}
}
