/*
 * Refreshes multimedia news in the background and hands the result to a listener. On a worker
 * thread it records the update time, merges the given wrapper's news into the database, then reads
 * media news back with getMediaNews(0). On the main thread it passes that list to the listener, if
 * the listener has not been collected.
 */
package com.fensaro.confectionerynews.asyncTask;

import android.os.AsyncTask;

import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.Comments;
import com.fensaro.confectionerynews.model.Gallery;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;
import com.fensaro.confectionerynews.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AsyncRefreshMultimedia extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "AsyncRefreshMultimedia";

    /**
     * The listener is held weakly so a pending task does not keep it reachable; onPostExecute
     * therefore checks it for null before the callback.
     */
    WeakReference<MediaRefreshedListener> mWeakListener;

    NewsWrapper mNewsWrapper;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
     * background visible on the main thread.
     */
    List<News> mListToReturn;

    public  interface MediaRefreshedListener {

        void onMediaRefreshed(List<News> listMediaToDisplay);
    }

    public AsyncRefreshMultimedia(NewsWrapper newsToRefresh, MediaRefreshedListener listener) {

        mWeakListener = new WeakReference<MediaRefreshedListener>(listener);
        mNewsWrapper = newsToRefresh;
    }

    private void putNewsInBase(NewsWrapper newsWrapper) {

        List<News> newsToUpdateOrCreate = new ArrayList<News>();

        // The edition is read once, so every news saved in this pass gets the same edition.
        int currentEdition = DataManager.getInstance().getPrefValue();

        for(int i = 0; i < newsWrapper.getNewsList().size(); i++) {

            News storedNews = DatabaseManager.getInstance().getNewsWithId(newsWrapper.getNewsList().get(i).getId());


            // An item is rewritten when it is not stored yet, when its modification date differs,
            // or when it was stored under another edition; otherwise it is skipped and left as it
            // is in the database.
            if(storedNews == null || storedNews.getModificationDate()!= newsWrapper.getNewsList().get(i).getModificationDate() || storedNews.getEdition() != currentEdition) {


                // newsToSave is the list element itself, so the setters below change the object
                // that is later saved.
                News newsToSave = newsWrapper.getNewsList().get(i);

                newsWrapper.getNewsList().get(i).setStringRelatedNews(Utils.intArrayToFormatedString(newsToSave.getRelatedNews()));

                newsWrapper.getNewsList().get(i).setStringCategories(Utils.intArrayToFormatedString(newsToSave.getCategories()));

                // Rewritten news start with a popular value of 0 and are marked unseen again.
                newsWrapper.getNewsList().get(i).setPopularValue(0);

                newsWrapper.getNewsList().get(i).setEdition(currentEdition);

                // A stored bookmark survives the rewrite; news seen for the first time start
                // unbookmarked.
                if(storedNews != null) {

                    newsWrapper.getNewsList().get(i).setBookmark(storedNews.isBookmark());


                }


                else {

                    newsWrapper.getNewsList().get(i).setBookmark(false);
                }

                newsWrapper.getNewsList().get(i).setAlreadySeen(false);

                // Comments and gallery items get the parent's id so they can be linked back to it
                // once saved.
                for(Comments commentsToSave : newsToSave.getComments()) {

                    commentsToSave.setRelatedNews(newsToSave.getId());
                }

                for(Gallery galleryToSave : newsToSave.getRelatedGallery()) {

                    galleryToSave.setRelatedNews(newsToSave.getId());
                }

                newsToUpdateOrCreate.add(newsWrapper.getNewsList().get(i));

            }


        }

        // All changed news are saved in one call, which also runs when nothing changed and the
        // list is empty.
        DatabaseManager.getInstance().saveNews(newsToUpdateOrCreate);

    }


    @Override
    protected Void doInBackground(Void... params) {

        // The update time is stored before the merge, so it is already set if the save fails.
        DataManager.getInstance().setLastUpdateMedia(Utils.getCurrentDateInString());

        putNewsInBase(mNewsWrapper);

        mListToReturn = DatabaseManager.getInstance().getMediaNews(0);

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        MediaRefreshedListener listener = mWeakListener.get();
        if (listener != null)
        {
            // Appel de la méthode du listener
            listener.onMediaRefreshed(mListToReturn);
        }
    }

}
