/*
 * Applies a list of most-popular news to the database on a worker thread, then reads back the
 * most-popular list. That list goes to a listener on the UI thread, provided the listener has not
 * been collected. The last-update date is recorded first, so it is set even if the database work
 * after it throws.
 */
package com.fensaro.confectionerynews.asyncTask;

import android.os.AsyncTask;

import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.MostPopularNews;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class AsyncRefreshMostPopular extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "AsyncRefreshMostPopular";
	WeakReference<RefreshMostPopularListener> mWeakListener;
	List<News> mListNews;
	List<News> mNewsToDisplay;
	MostPopularNews mWrapper;
	
	public AsyncRefreshMostPopular(List<News> listNews, RefreshMostPopularListener listener) {
		
		mWeakListener = new WeakReference<RefreshMostPopularListener>(listener);
		mListNews = listNews;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		DataManager.getInstance().setLastUpdateMostPopular(Utils.getCurrentDateInString());

		DatabaseManager.getInstance().updateAllPopularNews(mListNews);
		// Read after the update so the listener sees the values just stored.
		mNewsToDisplay = DatabaseManager.getInstance().getMostPopularNews();
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		RefreshMostPopularListener listener = mWeakListener.get();
		if(listener != null) {
			listener.onMostPopularRefreshed(mNewsToDisplay);
		}

		
	}
	public interface RefreshMostPopularListener {
		public void onMostPopularRefreshed(List<News> list);
	}
}
