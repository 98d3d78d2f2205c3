package com.fensaro.confectionerynews.asyncTask;

import android.os.AsyncTask;

import com.fensaro.confectionerynews.fragments.NewsByCategorieFragment;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.model.NewsWrapper;

import framework.androidapp.webservices.rest.Request;

/**
 * Requests page 0 of the category chosen in DataManager and passes the stored, formatted result to
 * the fragment.
 */
public class AsyncLoadCatNews extends AsyncTask<Void, Integer, Void> implements Caller.OnCallerResultListener{

	private NewsByCategorieFragment mFragment;
	private NewsWrapper mNewsWrapper;
	private Request mNewsRequest;
	private static final String TAG ="AsyncRefreshList";
	
	public AsyncLoadCatNews(NewsByCategorieFragment mainFragment) {
		this.mFragment = mainFragment;
	}
	
	@Override
	protected void onPreExecute() {
		// Registered before the request is sent, so the listener is in place when the answer comes
		// back. Sent from the main thread, as WebServiceFactory requires.
		Caller.getInstance().addOnCallerResultListener(this);
		mNewsRequest = Caller.getInstance().getNewsFromeCategories(0, DataManager.getInstance().getCatToDisplay()); // Le premier appel est toujours la page 0
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	

	@Override
	public void onCallResult(Request request, Object result) {
		// Only the answer to this task's own request is used. Null results are ignored.
		if(result != null && request.equals(mNewsRequest)) {
				mNewsWrapper = (NewsWrapper)result;
				mFragment.getDataFromWS(DatabaseManager.getInstance().putInBaseAndGetFormatList(mNewsWrapper));
		}
	}

	@Override
	public void onCallError(Request request, Exception exception) {
		
	}
}
