/*
 * Runs one Request on an AsyncTask worker thread with the Apache HttpClient, and maps the JSON
 * reply onto the given class with Jackson. doInBackground builds the client with the shared
 * timeouts, gets the HTTP request from getHttpRequest, sends it, rejects error statuses and parses
 * the body. Failures are stored in mGeneratedException rather than thrown. On the main thread,
 * onPostExecute then picks the completed or failed callback. In every case it tells
 * WebServiceFactory that the task ended, so a waiting task can start.
 */
package framework.androidapp.webservices.rest;

import android.os.AsyncTask;

import framework.androidapp.Log.JLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class RequestHandler<TBOItem> extends AsyncTask<Void, TBOItem, Object> {
    public interface RequestHandlerListener {
        void onRequestCompleted(Request request, Object object);

        void onRequestFailed(Request request, Exception ex);
    }

    public interface OnTaskEndedListener {
        void onTaskEnded(Request request);
    }

    /**
     * Static and shared by every handler, so a change applies to each client built afterwards. The
     * connect limit is 25 s and the read limit is 60 s.
     */
    public static int mConnectionTimeout = 25000; // Time in miliseconds
    public static int mSoTimeout = 60000;

    /**
     * Sampled by the factory when the task was created. It only chooses which failure message the
     * listener gets.
     */
    private boolean mIsNetworkAvailable;
    private RequestHandlerListener mListener;
    private boolean mIsLogEnabled;
    private Request mRequest;
    private Exception mGeneratedException;
    /**
     * When null, nothing is parsed, so the result stays null and no completion callback is ever
     * made.
     */
    private Class<TBOItem> mTBOItemClass;

    public RequestHandler(Class<TBOItem> objectClass, Request request, RequestHandlerListener listener,
                          boolean isNetworkAvailable, boolean isLogEnable) {
        mTBOItemClass = objectClass;
        mRequest = request;
        mListener = listener;
        mIsNetworkAvailable = isNetworkAvailable;
        mIsLogEnabled = isLogEnable;
    }

    @Override
    protected Object doInBackground(Void... params) {

        // Stays empty when the reply has no body, so the parser fails on it as on an empty body.
        String jsonResult = "";
        Object myItem = null;
       /*
        * Creation du client
        * On ajoute les timeout avant de l'instancier
        * */
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, mSoTimeout);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

        // Built before the try block. A form-encoding failure inside it is kept in
        // mGeneratedException, not thrown.
        HttpUriRequest http = getHttpRequest(mRequest);
        try {
            if (mIsLogEnabled) {
                JLogger.d("[Angular] || Request - executing request :", mRequest.getUrl());
            }
            HttpResponse response = null;
            HttpEntity entity = null;
            response = httpclient.execute(http);
            // An error status is a failure, whatever its body holds.
            if (response.getStatusLine().getStatusCode() >= 300) {
                // HttpResponseException is a ClientProtocolException, so for example a 404 "Not
                // Found" ends up in that catch below and is stored.
                throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            }
            entity = response.getEntity();

            if (entity != null) {
                jsonResult = EntityUtils.toString(entity);
                if (mIsLogEnabled) {
                    JLogger.d("[Angular] || Execution is finished - Request URL is : ", mRequest.getUrl());
                    JLogger.d("[Angular] || Json result is : ", jsonResult);
                }
            }

            if (mTBOItemClass != null) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);/* Permet d'ignorer les champs non connus  */
                // Jackson parse and mapping errors are IOExceptions, so the last catch stores
                // them.
                myItem = mapper.readValue(jsonResult, mTBOItemClass);
            }
        } catch (ConnectTimeoutException e){
        	mGeneratedException = new Exception("Connection Timeout");
        } catch (SocketTimeoutException e){
        	mGeneratedException = new Exception("Socket Timeout");
        } catch (ClientProtocolException e) {
            mGeneratedException = e;
        } catch (IOException e) {
            mGeneratedException = e;
        }
        // Null after any failure, or when no class was given.
        return myItem;
    }

    /*
     * Obtention de la HttpRequest. On doit différencier une requête de type Post
     * d'une requête de type GET. Dans celle de type POST, on dot rajouter des
     * paramètres et parfois une entête spécifique.
     */
    public HttpUriRequest getHttpRequest(Request request) {
        HttpUriRequest http;
        List<NameValuePair> tmpHeaderList;
        if(request.getHttpMethod().equals(Request.HttpMethod.GET)){
            http = new HttpGet(mRequest.getUrl());
        } else {
            HttpPost httpPost = new HttpPost(mRequest.getUrl());
            http = httpPost;
            try {
                // Sends the parameters as an application/x-www-form-urlencoded body in UTF-8.
                httpPost.setEntity(new UrlEncodedFormEntity(mRequest.getPostParameters(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                mGeneratedException = e;
            }
            tmpHeaderList = mRequest.getPostHeader();
            for (NameValuePair nameValuePair : tmpHeaderList) {
                // setHeader replaces any header of the same name, so for a repeated name the last
                // pair wins.
                httpPost.setHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        return http;
    }

    @Override
    protected void onPostExecute(Object result){
        if(!isCancelled()){
            if (result != null) {
                // A success is reported only when a class was given.
                if ((mListener != null) && (mTBOItemClass != null)) {
                    mListener.onRequestCompleted(mRequest, result);
                }
            } else if (mGeneratedException != null && mListener != null) {
                // If the network was down when the task was created, the listener gets the fixed
                // no-connection message instead of the real exception.
                if (!mIsNetworkAvailable) {
                    mListener.onRequestFailed(mRequest, new Exception(WebServiceFactory.NO_CONNECTION_MESSAGE));
                } else {
                    mListener.onRequestFailed(mRequest, mGeneratedException);
                }
            }
        }
        // Runs even when the task was cancelled, so the running slot is always released.
        WebServiceFactory.getInstance().onTaskEnded(RequestHandler.this);
        super.onPostExecute(result);
    }
}
