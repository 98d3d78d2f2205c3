package com.fensaro.confectionerynews.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.fensaro.confectionerynews.asyncTask.AsyncPutNewsInBase;
import com.fensaro.confectionerynews.asyncTask.AsyncRefreshMostPopular;
import com.fensaro.confectionerynews.helper.Caller;
import com.fensaro.confectionerynews.interfaces.PutNewsInBaseListener;
import com.fensaro.confectionerynews.model.News;
import com.fensaro.confectionerynews.model.NewsWrapper;
import com.fensaro.confectionerynews.model.PopularNewsWrapper;

import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest.Request;

import java.util.List;

public class RefreshService extends Service implements Caller.OnCallerResultListener, PutNewsInBaseListener,
		AsyncRefreshMostPopular.RefreshMostPopularListener
{

	/** TAG */
	private static final String TAG = "RefreshService";

	/** return code pour les pending intent **/
	public static final int RETURN_CODE = 1;

	private Request mRequestHeadLine;

	private Request mRequestMultimedia;
	private Request mRequestMostPopular;

	/** NB DE REQUETE **/
	private final static int NB_REQUEST = 3;

	private int nb_request_finished = 0;

	@Override
	public void onCreate()
	{
		JLogger.d(TAG, "onCreate");
		// Added here and removed in onDestroy, so Caller only calls back while this service
		// exists.
		Caller.getInstance().addOnCallerResultListener(RefreshService.this);
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		Caller.getInstance().removeOnCallerResultListener(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		JLogger.e(TAG, "onStartCommand");
		Intent intentBroadCast = new Intent();
		// Receivers listening for this action learn that a refresh has begun before any request is
		// sent.
		intentBroadCast.setAction("com.fensaro.newsautorefreshedstarted");
		LocalBroadcastManager.getInstance(RefreshService.this).sendBroadcast(intentBroadCast);

		// The three requests are kept so onCallResult and onCallError can tell their own results
		// from others passing through the shared Caller. A start while they run joins that
		// refresh, whose answers are still the ones counted.
		if(mRequestHeadLine == null)
		{
			mRequestHeadLine = Caller.getInstance().getMainNews();
			mRequestMultimedia = Caller.getInstance().getMediaNews();
			mRequestMostPopular = Caller.getInstance().getAllMostPopularNews();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCallResult(Request request, Object result)
	{
		// Results for other requests are ignored. A null result starts no database task, so it
		// counts as finished at once.
		if(request.equals(mRequestHeadLine))
		{
			if(result != null)
			{
				JLogger.e(TAG, "mRequestHeadLine succeed");
				NewsWrapper wrapper = (NewsWrapper) result;
				List<News> listNews = wrapper.getNewsList();
				AsyncPutNewsInBase async = new AsyncPutNewsInBase(listNews, this);
				async.execute();
			}
			else
			{
				newsPuttedInBase();
			}
		}
		else if(request.equals(mRequestMultimedia))
		{
			if(result != null)
			{
				JLogger.e(TAG, "mRequestMultimedia succeed");
				NewsWrapper wrapper = (NewsWrapper) result;
				List<News> listNews = wrapper.getNewsList();
				AsyncPutNewsInBase async = new AsyncPutNewsInBase(listNews, this);
				async.execute();
			}
			else
			{
				newsPuttedInBase();
			}
		}
		else if(request.equals(mRequestMostPopular))
		{
			if(result != null)
			{
				JLogger.e(TAG, "mRequestMostPopular succeed");
				PopularNewsWrapper wrapper = (PopularNewsWrapper) result;
				List<News> listNews = wrapper.getNewsList();
				new AsyncRefreshMostPopular(listNews, this).execute();
			}
			else
			{
				newsPuttedInBase();
			}
		}

	}

	@Override
	public void onCallError(Request request, Exception e)
	{
		// A failed request still counts as finished, so one error does not stop the refresh from
		// ending and rescheduling.
		if(request.equals(mRequestHeadLine) || request.equals(mRequestMultimedia) || request.equals(mRequestMostPopular))
		{
			JLogger.e(TAG, e.getMessage());
			JLogger.e(TAG, request.getUrl());
			newsPuttedInBase();
		}
	}

	@Override
	public void newsPutedInBase(List<News> list)
	{
		JLogger.e(TAG, "database refreshed");
		newsPuttedInBase();
	}

	@Override
	public void onMostPopularRefreshed(List<News> newsList)
	{
		JLogger.e(TAG, "database refreshed");
		newsPuttedInBase();
	}

	/**
	 * Once every request is finished, sets the next refresh alarm in 30min and notifies the end of the refresh.
	 */
	public void newsPuttedInBase()
	{
		// Each request should arrive here once, through a saved result or an error. The third
		// arrival schedules the next refresh and stops the service.
		nb_request_finished += 1;
		if(nb_request_finished >= NB_REQUEST)
		{
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Intent i = new Intent(this, RefreshService.class);
			PendingIntent pi = PendingIntent.getService(this, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);

			// RTC does not wake the device. 30 minutes is 1,800,000 ms from now.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (DateUtils.MINUTE_IN_MILLIS * 30), pi);
			// One intent per action: the most-popular list and the other two lists listen for their own.
			LocalBroadcastManager.getInstance(RefreshService.this).sendBroadcast(new Intent("com.fensaro.finishedloadingmostpopular"));
			Intent intent = new Intent();
			intent.setAction("com.fensaro.newsautorefreshed");
			LocalBroadcastManager.getInstance(RefreshService.this).sendBroadcast(intent);

			// Stopping triggers onDestroy, which unregisters from Caller. The counter starts again
			// at 0 in the next instance.
			stopSelf();
			JLogger.e(TAG, "REFRESH ENDED");
		}
	}

}
