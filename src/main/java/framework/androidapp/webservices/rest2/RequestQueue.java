/*
 * Singleton entry point for the rest2 layer. It checks connectivity, then hands each request to
 * the bound RestService. Until the service binds, requests wait in three matching lists and are
 * replayed in onServiceConnected. Results come back through the notify methods, which release the
 * request in the service and then call the one listener given to init. init must therefore run
 * before add.
 */
package framework.androidapp.webservices.rest2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import framework.androidapp.webservices.rest2.parser.JacksonParser;
import framework.androidapp.webservices.rest2.parser.Parser;

import java.util.ArrayList;
import java.util.List;

public class RequestQueue implements ServiceConnection {
    private static final String TAG = "WebServiceFactory";

    public static final String NO_CONNECTION_MESSAGE = "Pas de connexion internet disponible";


    private Context mAppContext;
    private RestService mRestService;
    private RequestListener mRequestListener;


    /**
     * The three lists are index-aligned: entry i of each describes one buffered call. They are
     * filled in execute and cleared together in onServiceConnected.
     */
    private List<NetworkRequest> mWaitingToBindRequest = new ArrayList<NetworkRequest>();
    private List<Class<?>> mWaitingToBindParsingClass = new ArrayList<Class<?>>();
    private List<Parser> mWaitingToBindParser = new ArrayList<Parser>();

    public interface RequestListener {
        void onRequestCompleted(NetworkRequest request, Object object);

        void onRequestFailed(NetworkRequest request, Exception ex);
    }

    private RequestQueue() {
    }

    public static RequestQueue getInstance() {
        return RequestQueueHolder.INSTANCE;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public void init(Context appContext, RequestListener requestListener) {
        mAppContext = appContext;
        this.mRequestListener = requestListener;
    }

    public <BuisnessObject> void add(final NetworkRequest request, Class<BuisnessObject> buisnessObjectClass) {
        this.add(request, buisnessObjectClass, new JacksonParser()); // Default parser is Jackson mapper
    }

    public <BuisnessObject> void add(final NetworkRequest request, Class<BuisnessObject> buisnessObjectClass, Parser parser) {
        if (isNetworkAvailable()) {
            execute(request, buisnessObjectClass, parser);
        } else {
            // The failure is posted rather than called directly, so the listener hears of it after
            // add returns. Handler() uses the calling thread's Looper, so that thread must have
            // one.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mRequestListener.onRequestFailed(request, new Exception(NO_CONNECTION_MESSAGE));
                }
            });
        }
    }

    public <BuisnessObject> void execute(NetworkRequest request, Class<BuisnessObject> buisnessObjectClass, Parser parser) {

        // Not bound yet, so the call is buffered and a bind is requested. A later call made before
        // the connection arrives buffers again and requests another bind.
        if (mRestService == null) {
            mWaitingToBindRequest.add(request);
            mWaitingToBindParsingClass.add(buisnessObjectClass);
            mWaitingToBindParser.add(parser);
            final Intent i = new Intent(this.mAppContext, RestService.class);
            mAppContext.bindService(i, this, Context.BIND_AUTO_CREATE);
        } else {
            mRestService.executeRequest(request, buisnessObjectClass, parser);
        }
    }

    public void notifyOnRequestCompleted(NetworkRequest request, Object result) {
        // Releases the request in the service before the listener runs. A null result is reported
        // neither as a success nor as a failure.
        mRestService.onRequestEnd(request);
        if (result != null) {
            mRequestListener.onRequestCompleted(request, result);
        }
    }

    public void notifyOnRequestFailed(NetworkRequest request, Exception e) {
        mRestService.onRequestEnd(request);
        mRequestListener.onRequestFailed(request, e);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connecManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connecManager.getActiveNetworkInfo();
        return (networkInfo != null) && networkInfo.isConnected();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        RestService.LocalBinder binder = (RestService.LocalBinder) service;
        this.mRestService = binder.getService();
        for (int i = 0; i < mWaitingToBindRequest.size(); i++) {
            // Replays through add, so connectivity is checked again. A request buffered while
            // online fails now if the network has dropped. Since mRestService is now set, the
            // others go straight to the service.
            add(mWaitingToBindRequest.get(i), mWaitingToBindParsingClass.get(i), mWaitingToBindParser.get(i));
        }
        mWaitingToBindParsingClass.clear();
        mWaitingToBindRequest.clear();
        mWaitingToBindParser.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * The instance is created when getInstance first loads this holder class.
     */
    private static class RequestQueueHolder {
        private static final RequestQueue INSTANCE = new RequestQueue();
    }

}
