/*
 * Bound service that runs requests on a thread pool. It tracks each running request in mMap, keyed
 * by NetworkRequest equality, so equal requests never run twice at the same time. onRequestEnd
 * drops the key and stops the service once no request is left. Logging is switched on from the
 * service's manifest meta-data when it is created.
 */
package framework.androidapp.webservices.rest2;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import framework.androidapp.Constants;
import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest2.parser.Parser;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RestService extends Service {
    private static final String TAG = "RestService";

    private final IBinder mBinder = new LocalBinder();

    /**
     * The pool adds threads past these 4 only when the 10-slot queue is full. With 15 tasks at
     * once, 4 run, 10 wait and the 15th gets a fifth thread. Threads above 4 end after 1 idle
     * second.
     */
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;
    private static final int KEEP_ALIVE = 1;
    /**
     * Static, so every pool built by any instance of this service shares this one queue.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

    private ThreadPoolExecutor mThreadPoolExecutor;
    private HashMap<NetworkRequest, Task<?>> mMap = new HashMap<>();
    private boolean mLogEnabled = false;

    public class LocalBinder extends Binder {
        RestService getService() {
            // Return this instance of RestService so clients can call public methods
            return RestService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final ComponentName myService = new ComponentName(this, this.getClass());
        try {
            ServiceInfo myServiceInfo = getPackageManager().getServiceInfo(myService, PackageManager.GET_META_DATA);
            Bundle data = myServiceInfo.metaData;

            if (data != null) {
                // getBoolean returns false when the key is absent.
                mLogEnabled = data.getBoolean(Constants.WS_LOG_ENABLED);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public ThreadPoolExecutor getThreadPool() {
        // Created on the first request, then reused.
        if (mThreadPoolExecutor == null) {
            mThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue);
        }
        return mThreadPoolExecutor;
    }

    public <ParsingClass> void executeRequest(NetworkRequest request, Class<ParsingClass> parsingClass, Parser parser) {
        // A request equal to one already running (same URLs, method, parameters and headers) is
        // dropped, and at most it is logged.
        if (!mMap.containsKey(request)) {
            Task<?> task = new Task<ParsingClass>(request, parsingClass, parser, this, mLogEnabled);
            mMap.put(request, task);
            this.getThreadPool().execute(task);
        } else if (mLogEnabled) {
            JLogger.d(Constants.ANGULAR_TAG, "Request with url " + request.getUrl() + " is already processing.");
        }
    }

    public void onRequestEnd(NetworkRequest request) {
        // Keys use NetworkRequest equality, so any equal request frees the entry.
        mMap.remove(request);
        if (mMap.isEmpty()) {
            if (mLogEnabled) {
                JLogger.d(Constants.ANGULAR_TAG, " No more request to process. RestService is being shutting down.");
            }
            this.stopSelf();
        }
    }

}
