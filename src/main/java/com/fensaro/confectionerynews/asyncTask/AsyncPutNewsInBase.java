package com.fensaro.confectionerynews.asyncTask;

import android.os.AsyncTask;

import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.interfaces.PutNewsInBaseListener;
import com.fensaro.confectionerynews.model.Comments;
import com.fensaro.confectionerynews.model.Gallery;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Prepares incoming news for storage and saves it on the background thread. On the UI thread, the
 * saved list then goes to a listener if it still exists.
 */
public class AsyncPutNewsInBase extends AsyncTask<Void, Integer, List<News>> {

	private static final String TAG = "AsyncPutNewsInBase";
	private List<News> mNewsList;
	private WeakReference<PutNewsInBaseListener> mWeakListener;

	/**
	 * Constructor.
	 * @param elem, the list of news to save.
	 * @param listener, notified once the news are saved.
	 */
	public AsyncPutNewsInBase(List<News> elem, PutNewsInBaseListener listener) {
		this.mNewsList = elem;
		// The weak reference keeps a running task from holding the listener alive. If the listener
		// is collected, the result is dropped.
		this.mWeakListener = new WeakReference<PutNewsInBaseListener>(listener);
	}

	/**
	 * Background method, save the news in database.
	 * @param param
	 * @return the list of news saved
	 */
	@Override
	protected List<News> doInBackground(Void... param) {
		List<News> newsToSave = putNewsInBase(mNewsList);
		DatabaseManager.getInstance().saveNews(newsToSave);
		return newsToSave;
	}
	/**
	 * Put news in the database 
	 * @param newsList the list of news to save
	 * @return The list of news saved in base 
	 */
	private List<News> putNewsInBase(List<News> newsList) {

		List<News> newsToUpdateOrCreate = new ArrayList<News>();

		News newsToSave, storedNews;
		int iNews;

		//Used to save the Edition, it serves to identify which news are old version
		int currentEdition = DataManager.getInstance().getPrefValue();
		for (iNews = 0; iNews < newsList.size(); iNews++) {
			newsToSave = newsList.get(iNews);
			// Null entries are skipped and left out of the returned list.
			if(newsToSave != null) {
				// The stored copy is read before the fields are overwritten, so user state can
				// carry over.
				storedNews = DatabaseManager.getInstance().getNewsWithId(newsToSave.getId());
				newsToSave.setStringRelatedNews(Utils.intArrayToFormatedString(newsToSave.getRelatedNews()));				
				newsToSave.setStringCategories(Utils.intArrayToFormatedString(newsToSave.getCategories()));				
				// Defaults are reset for every item and replaced below when a stored copy exists.
				newsToSave.setPopularValue(0);	
				newsToSave.setEdition(currentEdition);	
				newsToSave.setAlreadySeen(false);
				if(storedNews != null) {
					//If new exist in Base, we keep some of its infos
					newsToSave.setBookmark(storedNews.isBookmark());
					newsToSave.setAlreadySeen(storedNews.isAlreadySeen());
					newsToSave.setPopularValue(storedNews.getPopularValue());
				} else {
					newsToSave.setBookmark(false);
					newsToSave.setAlreadySeen(false);
				}
				
				//Comments
				Comments[] commentTab = newsToSave.getComments();
				// Each comment and gallery item is linked to its news id. A null array here throws
				// NullPointerException.
				for(Comments commentsToSave : commentTab) {
					commentsToSave.setRelatedNews(newsToSave.getId());
				}	

				//Gallery
				Gallery[] galleryTab = newsToSave.getRelatedGallery();
				if(galleryTab.length > 0) {
					for(Gallery galleryToSave : galleryTab) {
						galleryToSave.setRelatedNews(newsToSave.getId());
					}	
				}
				
				newsToUpdateOrCreate.add(newsToSave);
			}
		}

		return newsToUpdateOrCreate;
	}
	
	
	@Override
	protected void onPostExecute(List<News> result) {
		PutNewsInBaseListener listener = mWeakListener.get();

		// Only if the Listener is still available
		if(listener != null) {
			listener.newsPutedInBase(result);
		}
		super.onPostExecute(result);
	}
}
