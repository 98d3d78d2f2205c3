package com.fensaro.confectionerynews.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.ad4screen.sdk.A4S;
import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;
import com.fensaro.confectionerynews.Constants;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.asyncTask.AsyncPutNewsInBase;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.helper.DataManager;
import com.fensaro.confectionerynews.helper.DatabaseManager;
import com.fensaro.confectionerynews.interfaces.PutNewsInBaseListener;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;
import com.fensaro.confectionerynews.services.RefreshService;

import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.map.JsonMappingException;

/**
 * Class that represent the splash screen activity <br/>
 * It runs the news update service
 */
public class SplashScreenActivity extends AbstractActivity implements Caller.OnCallerResultListener, PutNewsInBaseListener {

	/**
	 * Splash flow: a push payload with an "id" opens that article directly. Otherwise the main
	 * news is loaded and MainActivity is started, with a timeout as a fallback.
	 */
	private static final String TAG = "SplashScreenActivity";
	private SharedPreferences mPreference;
	private SharedPreferences mPreferencePush;
	private int mCurEdition;
	private Request mCategoriesRequest;
	private Request mMostPopularIdNewsRequest;
	private Request mMediaNews;
	private Request mMainNewsRequest;
	private Request mNewsPushRequest;
	private NewsWrapper mHeadLineWrapper;
	private int mWaitAllResult;
	private int mNbResultToWait;
	private boolean mIsErrorCalled =false;
	private Handler mHandler;
	private Runnable mRunnableTimeOut;
	private Object tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_splashscreen_activity);

		// Init Crittercism
		Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_key));	

		// Handle push notification
		Bundle extra = getIntent().getBundleExtra("com.ad4screen.sdk.extra.GCM_PAYLOAD");
		if (extra != null) {
			// A payload without an "id" falls back to the normal startup.
			if (extra.containsKey("id")) {
				String article = extra.getString("id");
				launchPush(article);
			} else {
				launchNormal();
			}
		} else {
			launchNormal();
		}

	}

	/**
	 * Launch the push
	 * Call the news from its id in base
	 * If it's not in base lauch request and pop news fragment
	 */
	private void launchPush(String idArticle) {
		int idNews = Integer.parseInt(idArticle);
		News newsFromPush = DatabaseManager.getInstance().getNewsWithId(idNews);

		if (newsFromPush != null) {
			handlePushedNews(newsFromPush);
		}

		else {
			JLogger.d("PUSH", "push not in base");
			// The fetched article arrives in onCallResult. The listener is registered in onResume,
			// which runs after onCreate.
			mNewsPushRequest = Caller.getInstance().getNewsById(idNews);
		}
	}

	/**
	 * Lauch the detail news activity
	 * @param pushedNews news to display
	 */
	private void handlePushedNews(News pushedNews) {
		ArrayList<News> listNews = new ArrayList<News>();
		listNews.add(pushedNews);
		DataManager.getInstance().setCurrentNewsList(listNews);
		// A one-item list with index 0 makes the detail screen show only the pushed article.
		DataManager.getInstance().setCurrentIndex(0);
		Intent intent = new Intent(SplashScreenActivity.this, DetailNewsActivity.class);
		intent.putExtra("com.fensaro.confectionerynews.activities.DetailNewsActivity",1);
		startActivity(intent);
		finish();
	}

	/**
	 * Launch normal startup of the app
	 */
	private void launchNormal() {
		// Clears the push flags so that onTaskEnded opens MainActivity.
		DataManager.getInstance().setIsPushNewsDisplay(false);
		DataManager.getInstance().setIdNewsFromPush("");
		//Get the preference
		mPreference = getSharedPreferences("edition", MODE_PRIVATE);
		mPreferencePush = getSharedPreferences("push_state", MODE_PRIVATE);


		// Store the place holder ressources in preference
		mPreference.edit().putInt("CATEGORIE_PLACEHOLDER", R.drawable.place_holder_liste_news).commit();
		mPreference.edit().putInt("CATEGORIE_SMALL_PLACEHOLDER", R.drawable.place_holder_grande_photo).commit();


		// Init a4s push Picture
		// The push switch is Settings' "prefPushs" (on until the user turns it off). Off enables
		// do-not-track again; on leaves tracking unchanged.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefPushs", true)) {
			A4S.setDoNotTrackEnabled(this, true);
		}

		// Verifiy if news are in base
		// if not display a progress wheel
		List<News> listNews = DatabaseManager.getInstance().getAllNewsSortedByPublicationDate(1);
		// If at least one news item is stored, the progress wheel is hidden.
		if (listNews.size()>0) {
			findViewById(R.id.progress_splash_screen).setVisibility(View.INVISIBLE);
		}


		// For timeout
		mHandler = new Handler();

		// Only the main news result is awaited. requestsFinish acts once mWaitAllResult reaches
		// this count.
		mNbResultToWait = 1;

		setOrCreateEdition();

		// Update service call
		// Schedule the refresh service in 30 minutes
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent serviceIntent = new Intent(this, RefreshService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// TIME_BEFORE_REFRESH is 30 minutes. RTC does not wake the device. FLAG_CANCEL_CURRENT replaces
		// any earlier pending intent, so repeated launches keep a single alarm.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + Constants.TIME_BEFORE_REFRESH, pendingIntent);

	}

	/**
	 * Set the current edition value<br/>
	 * Launch request for main news
	 */
	private void setOrCreateEdition() {

		// The edition chosen in SelectedEditionActivity, as MainActivity reads it; -1 before the first choice
		mCurEdition = mPreference.getInt("curEdition", -1);
		DataManager.getInstance().setPrefValue(mCurEdition);

		if (mCurEdition == -1) {
			// Save the preference of the user
			mPreferencePush.edit().putInt("push_state", Constants.PUSH_ON).commit();

			//Reset date of last update
			DataManager.getInstance().setLastUpdateHeadline("");
			DataManager.getInstance().setLastUpdateMedia("");
			DataManager.getInstance().setLastUpdateMostPopular("");				

			Intent intent = new Intent(SplashScreenActivity.this, SelectedEditionActivity.class);
			// Go to Select edition
			startActivity(intent);					
			finish();		
		}
		else {
			Calendar.getInstance();
			Caller.getInstance().addOnCallerResultListener(this);
			mMainNewsRequest = Caller.getInstance().getMainNews();		
			mWaitAllResult = 0;

			// For timeout
			mRunnableTimeOut = new myRunnable();	
			// If the main news has not been counted when this fires, the splash ends without it.
			mHandler.postDelayed(mRunnableTimeOut, Constants.TIME_BEFORE_ABORT_LOADING.intValue());
		}

	}

	private void requestsFinish() {
		if (mWaitAllResult==mNbResultToWait) {

			if (mHeadLineWrapper != null) {
				AsyncPutNewsInBase asyncRegisterHeadLines = new AsyncPutNewsInBase(mHeadLineWrapper.getNewsList(), this);
				asyncRegisterHeadLines.execute();
			}	
			else {
				onTaskEnded();
			}
		}
	}

	@Override
	public void onCallResult(Request request, Object result) {

		// First we receive the solrHeaderLines
		if( request.equals(mMainNewsRequest) && result!=null ){
			JLogger.d("url", request.getUrl());
			JLogger.d("Request", result.getClass().getName());
			mHeadLineWrapper = (NewsWrapper) result;

			mWaitAllResult++;		
			requestsFinish();
		} else if (request.equals(mNewsPushRequest)) {
			JLogger.d("PUSH", "recieved");
			News newsFromPush = (News) result;
			DatabaseManager.getInstance().saveNewsFromPush(newsFromPush);
			handlePushedNews(newsFromPush);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Caller.getInstance().removeOnCallerResultListener(this);
	}

	@Override
	public void onCallError(Request request, Exception message_error) {

		JLogger.d(TAG, message_error.getMessage());

		// Manage the errors in the UI
		if ((request.equals(mCategoriesRequest) ||  request.equals(mMostPopularIdNewsRequest) || request.equals(mMediaNews) || request.equals(mMainNewsRequest)) && !mIsErrorCalled)
		{
			mIsErrorCalled=true;

			// Launch toast warning
			Context context = this;
			CharSequence text;
			// A JSON mapping failure gets its own message. Any other error is reported as no
			// internet.
			if (message_error instanceof JsonMappingException) {
				text = "Data recovery failed";
			} else {
				text = getResources().getString(R.string.no_internet_available);
			}

			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();

			// Launch the main activity
			JLogger.e(TAG, message_error.getMessage());
			JLogger.e(TAG, request.getUrl());				
			onTaskEnded();

		}
		else if (request.equals(mNewsPushRequest)) {
			JLogger.e(TAG, message_error.getMessage());
			JLogger.e(TAG, request.getUrl());
			finish();
		}

	}

	private void onTaskEnded() {
		// When a pushed article is being displayed, MainActivity is not started and the activity
		// only finishes.
		if (!DataManager.getInstance().isIsPushNewsDisplay()) {
			// Launch the main activity
			Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isSplashScreenCalling", true);
			startActivity(intent);

			// Remove the callback timeout
			mHandler.removeCallbacks(mRunnableTimeOut);
		}
		// When MainActivity is start finish this one
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener is removed on pause and stop, and re-added on resume. Results arriving
		// while paused are not handled here.
		Caller.getInstance().removeOnCallerResultListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().sendView("/Splashscreen");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Caller.getInstance().removeOnCallerResultListener(this);
		EasyTracker.getInstance().activityStop(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		Caller.getInstance().addOnCallerResultListener(this);
	}

	/**
	 * Loading timeout callback
	 * if news are not downloaded, launch main activity
	 *
	 */
	private class myRunnable implements Runnable {

		@Override
		public void run() {

			// Fires only if the main news has not been counted yet.
			if (mWaitAllResult != mNbResultToWait) {
				onTaskEnded();
			}
		}

	}


	@Override
	public void newsPutedInBase(List<News> list) {
		// The stored headline list is handed to DataManager before MainActivity starts.
		DataManager.getInstance().setNewsListHeadLine(list);
		onTaskEnded();
	}

}
