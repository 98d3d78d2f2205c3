/*
 * Application base that initialises the WebServiceFactory singleton and then JLogger with the
 * application context when the process starts; subclasses overriding onCreate must call super to
 * keep this.
 */
package framework.androidapp.app;

import android.app.Application;

import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest.WebServiceFactory;

public abstract class AbstractApplication extends Application {

	private static final String TAG = "AbstractApplication";

	@Override
	public void onCreate() {
		super.onCreate();
		WebServiceFactory.getInstance().init(getApplicationContext(), 10);

		JLogger.init(false, getApplicationContext());

	}

}
