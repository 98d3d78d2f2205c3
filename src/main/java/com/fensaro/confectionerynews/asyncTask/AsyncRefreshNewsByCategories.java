/*
 * Hands the wrapper to DatabaseManager.putInBaseAndGetFormatList on a worker thread. It then
 * delivers the returned list to the weakly held listener on the main thread, if that listener
 * still exists.
 */
package com.fensaro.confectionerynews.asyncTask;

import android.os.AsyncTask;

import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;

import java.lang.ref.WeakReference;
import java.util.List;

public class AsyncRefreshNewsByCategories extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "AsyncRefreshNewsByCategories";

    WeakReference<NewsByCategRefreshedListener> mWeakListener;

    NewsWrapper mWrapper;

    /**
     * Set in doInBackground and read in onPostExecute, where AsyncTask guarantees it is visible.
     */
    List<News> mNewsToDisplay;

    public AsyncRefreshNewsByCategories(NewsWrapper newsToUpdate, NewsByCategRefreshedListener listener) {

        mWeakListener = new WeakReference<NewsByCategRefreshedListener>(listener);

        mWrapper = newsToUpdate;

    }

    public  interface NewsByCategRefreshedListener {

        void onNewsByCategoriesRefreshed(List<News> listNewsToDisplay);
    }


    @Override
    protected Void doInBackground(Void... params) {

        mNewsToDisplay = DatabaseManager.getInstance().putInBaseAndGetFormatList(mWrapper);

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {

        NewsByCategRefreshedListener listener = mWeakListener.get();

        if (listener != null)
        {
            // Appel de la méthode du listener
            listener.onNewsByCategoriesRefreshed(mNewsToDisplay);
        }

        // AsyncTask's own onPostExecute does nothing, so calling it after the listener changes
        // nothing.
        super.onPostExecute(result);
    }
}
