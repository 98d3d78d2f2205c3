package com.fensaro.confectionerynews;

import android.graphics.Typeface;

import com.ad4screen.sdk.A4SApplication;
import com.ad4screen.sdk.common.annotations.API;
import com.fensaro.confectionerynews.helper.DatabaseManager;

import framework.androidapp.Log.JLogger;
import framework.androidapp.Utils.TimeUtils;
import framework.androidapp.webservices.rest.WebServiceFactory;

/**
 * The Application Extension for Handling the Log File and the Database
 */
public class WRBMApplication extends A4SApplication {

	/** the log tag of this Application */
	private static final String TAG = "WRBMApplication";
	
	//the roboto typeface
	public static  Typeface ROBOTO = null;
	
	//the Arial Typeface
	public static Typeface ARIAL = null;
	
	//Arial Bold Typeface
	public static Typeface ARIAL_BOLD = null;

	/**
	 * The typeface statics stay null until this method has run, so code reading them earlier gets
	 * null.
	 */
	@Override
	@API
	protected void onApplicationCreate() {
		
	    // The superclass setup runs first. The web service factory is initialised before any use
	    // of its instance, and the logger before the first JLogger.d call below.
	    super.onApplicationCreate();

	    // Init Web Services Factory before getting An Instance of it
		WebServiceFactory.getInstance().init(this.getApplicationContext(), 10);

		// Init the Logger to handle the Log File
		JLogger.init(BuildConfig.DEBUG, this.getApplicationContext());

		// Init the timeUtils information with the Context
		TimeUtils.init(this);

		// Log Message
		JLogger.d(TAG, "WRBMapplication !");

		// Init the Database Manager
		DatabaseManager.init(this.getApplicationContext());
		
		//instanciate the roboto typeface
		ROBOTO = Typeface.createFromAsset(this.getAssets(), "Roboto-Black.ttf");
		
		//instanciate the Arial typeface
		ARIAL = Typeface.createFromAsset(this.getAssets(), "Arial.ttf");
		
		//instanciate Arial bold typeface
		ARIAL_BOLD = Typeface.createFromAsset(this.getAssets(), "Arial_Bold.ttf");

	}
	
	 
}
