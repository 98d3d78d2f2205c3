/*
 * Singleton that starts RequestHandler tasks while at most mQueueSize are running, and keeps the
 * rest in a waiting list. The oldest waiting task starts when a running one ends or is cancelled.
 * One of the init overloads must run first, since it creates both lists and sets the Context that
 * isNetworkAvailable reads. Tasks return here through onTaskEnded from their onPostExecute.
 */
package framework.androidapp.webservices.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import framework.androidapp.Log.JLogger;

import java.util.ArrayList;
import java.util.List;

public class WebServiceFactory {
    private static final String TAG = "WebServiceFactory";

    public static final String NO_CONNECTION_MESSAGE = "Pas de connexion internet disponible";

    /* Active les logs des requêtes */
    private boolean mLogEnabled = false;
    private Context mAppContext;

    private List<RequestHandler<?>> mWaitingTaskList;
    private List<RequestHandler<?>> mRunningTaskList;
    /**
     * Cap on running tasks. The init taking only logEnabled keeps this default of 10.
     */
    private int mQueueSize = 10;

    private WebServiceFactory() {
    }

    public static WebServiceFactory getInstance() {
        return WebServiceFactoryHolder.INSTANCE;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Each init overload creates new lists, so any tasks already queued are forgotten.
     */
    public void init(Context appContext, int queueSize) {
        mAppContext = appContext;
        mQueueSize = queueSize;
        mWaitingTaskList = new ArrayList<RequestHandler<?>>();
        mRunningTaskList = new ArrayList<RequestHandler<?>>();
        mLogEnabled = false;
    }

    public void init(Context appContext, boolean logEnabled) {
        mAppContext = appContext;
        mLogEnabled = logEnabled;
        mWaitingTaskList = new ArrayList<RequestHandler<?>>();
        mRunningTaskList = new ArrayList<RequestHandler<?>>();
    }

    public void init(Context appContext, int queueSize, boolean logEnabled) {
        mAppContext = appContext;
        mQueueSize = queueSize;
        mWaitingTaskList = new ArrayList<RequestHandler<?>>();
        mRunningTaskList = new ArrayList<RequestHandler<?>>();
        mLogEnabled = logEnabled;
    }

    public void enableLogs() {
        mLogEnabled = true;
    }

    public void disableLogs() {
        mLogEnabled = false;
    }

    public <BuisnessObject> void executeRequest(Request request, RequestHandler.RequestHandlerListener listener,
                                                Class<BuisnessObject> buisnessObjectClass) {

        RequestHandler<BuisnessObject> task = new RequestHandler<BuisnessObject>(buisnessObjectClass,
                request, listener, isNetworkAvailable(), mLogEnabled);
        // With a cap of 2 and two tasks running, a third task goes to the waiting list and starts
        // when either of the two ends.
        if (mRunningTaskList.size() < mQueueSize) {
            task.execute();
            mRunningTaskList.add(task);
        } else {
            mWaitingTaskList.add(task);
        }

        // Linked after queuing, so Request.cancel can find the task whether it is running or
        // waiting.
        request.assignTask(task);
    }

    public void onTaskEnded(RequestHandler<?> task) {
        // Tasks do not override equals, so this matches the same object. The next waiting task is
        // started even if the ended task was not in the running list.
        mRunningTaskList.remove(task);

        if (!mWaitingTaskList.isEmpty()) {
            // Waiting tasks start in the order they were added.
            RequestHandler<?> firstWaitingTask = mWaitingTaskList.get(0);
            mWaitingTaskList.remove(firstWaitingTask);
            mRunningTaskList.add(firstWaitingTask);
            firstWaitingTask.execute();
        }
    }

    public boolean isNetworkAvailable() {
        if (mAppContext == null) {
            JLogger.e(TAG, "WebServiceFactory has not been initialized.");
        }

        ConnectivityManager connecManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connecManager.getActiveNetworkInfo();
        // True only when there is an active network and it is connected.
        return (networkInfo != null) && networkInfo.isConnected();
    }

    public List<RequestHandler<?>> getWaitingTask() {
        // Returns the live list, not a copy.
        return mWaitingTaskList;
    }

    /**
     * A running task is cancelled and dropped, and its slot goes to the oldest waiting task. A
     * waiting one is dropped and never started. An unknown task is ignored.
     */
    public void cancel(RequestHandler<?> task) {
        if (mRunningTaskList.contains(task)) {
            task.cancel(true);
            // A cancelled task gets onCancelled, not onPostExecute, so its end is told here.
            onTaskEnded(task);
        } else if (mWaitingTaskList.contains(task)) {
            mWaitingTaskList.remove(task);
        }
    }

    /**
     * The single instance is created when getInstance first loads this holder class.
     */
    private static class WebServiceFactoryHolder {
        private static final WebServiceFactory INSTANCE = new WebServiceFactory();
    }

}
