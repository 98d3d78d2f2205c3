/*
 * Runs one HTTP request when run is called and hands the parsed result or the error back through a
 * Handler. executeRequest calls execute, which sends the GET or form-encoded POST built by
 * getHttpRequest. The body then goes to the injected Parser together with the target class. Any
 * timeout, protocol, I/O or JSON error ends in onRequestFailed, and success ends in
 * onRequestCompleted. Both post to mHandler, so RequestQueue is notified on the thread that
 * constructed the Task.
 */
package framework.androidapp.webservices.rest2;

import android.content.Context;
import android.os.Handler;

import framework.androidapp.Constants;
import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest2.parser.Parser;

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
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Task representing one HttpRequest.
 */
public class Task<ParsingClass> implements Runnable {
    /**
     * execute reads this on every call, so changing this static changes the connect timeout of
     * every Task that executes afterwards; 25 * 1000 gives 25000 ms.
     */
    public static int mConnectionTimeout = 25 * 1000;
    /**
     * Socket read timeout, 1 * 60 * 1000 = 60000 ms, shared by all tasks in the same way as
     * mConnectionTimeout.
     */
    public static int mSoTimeout = 1 * 60 * 1000;
    private NetworkRequest mRequest;

    /**
     * Target type handed to mParser, which may ignore it, as JsonObjectParser does.
     */
    private Class<ParsingClass> mParsingClass;
    private Context mContext;
    private boolean mLogEnabled = false;
    /**
     * Created during construction, so it binds to the Looper of the constructing thread; the Task
     * must be built on a thread that has a Looper, and both callbacks run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Decides how the response body becomes the result object; executeRequest goes through it
     * rather than through this class's parse method.
     */
    private Parser mParser;

    public Task(NetworkRequest request, Class<ParsingClass> parsingClass, Parser parser, Context context, boolean logEnable) {
        mRequest = request;
        mParsingClass = parsingClass;
        mContext = context;
        mLogEnabled = logEnable;
        mParser = parser;
    }


    /**
     * The request, the parse and the posting of the callback all happen on whichever thread calls
     * this.
     */
    @Override
    public void run() {
        executeRequest(null);
    }

    /**
     * Ends in exactly one callback: each catch calls onRequestFailed and returns, so
     * onRequestCompleted runs only when nothing was thrown.
     */
    public void executeRequest(String json) {
        String responseFromServer;
        Object myItem;
        try {
            responseFromServer = execute();
            // responseFromServer is empty when the response has no entity, so the parser fails on
            // it as on an empty body.
            myItem = mParser.parse(responseFromServer, mParsingClass);

        } catch (ConnectTimeoutException e) {
            // ConnectTimeoutException and SocketTimeoutException are IOExceptions, so they must be
            // caught before the IOException clause or Java rejects those catches as unreachable.
            onRequestFailed(new Exception("Connection Timeout"));
            return;
        } catch (SocketTimeoutException e) {
            // Both timeouts are replaced by a plain Exception with a short message, so listeners
            // see neither the original type nor the cause.
            onRequestFailed(new Exception("Socket Timeout"));
            return;
        } catch (ClientProtocolException e) {
            // Also receives the HttpResponseException that execute throws for a status of 300 or
            // above, because it extends ClientProtocolException.
            onRequestFailed(e);
            return;
        } catch (IOException e) {
            // Jackson's JsonParseException and JsonMappingException extend IOException, so a parse
            // failure from JacksonParser lands here.
            onRequestFailed(e);
            return;
        } catch (JSONException e) {
            // Thrown by org.json, for example by JsonObjectParser when the body is not a JSON
            // object, such as the empty string of a bodyless response.
            onRequestFailed(e);
            return;
        }
        onRequestCompleted(myItem);
    }

    /**
     * Builds a new client for every call, so connections are not reused between requests. Returns
     * an empty string if the response has no body, and throws HttpResponseException on an error
     * status.
     */
    public String execute() throws ClientProtocolException, IOException {
        String responseFromServer = "";

        HttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectionTimeout);

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for dataGetter.
        HttpConnectionParams.setSoTimeout(httpParameters, mSoTimeout);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        // Built before the client executes, so a POST already carries its entity and headers when
        // it is sent.
        HttpUriRequest http = getHttpRequest(mRequest);

        if (mLogEnabled) JLogger.d(Constants.ANGULAR_TAG, "processing request with url : " + mRequest.getUrl());

        // Blocks the calling thread until a response arrives or one of the two timeouts fires.
        HttpResponse response = httpclient.execute(http);
        // Any status from 300 up is a failure; for example, 404 becomes HttpResponseException(404,
        // reason phrase).
        if (response.getStatusLine().getStatusCode() >= 300) {
            throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
        }
        HttpEntity entity = response.getEntity();

        if (entity != null) {
            // Reads the whole body into memory with the entity's charset, or ISO-8859-1 when it
            // declares none.
            responseFromServer = EntityUtils.toString(entity);
            if (mLogEnabled)
                JLogger.d(Constants.ANGULAR_TAG, "Request with url : " + mRequest.getUrl() + " has provided result : " + responseFromServer);
        }
        return responseFromServer;
    }

    /**
     * Jackson mapping into mParsingClass that ignores unknown JSON properties; it returns null
     * without parsing when mParsingClass is null.
     */
    public Object parse(String responseFromServer) throws JsonParseException, JsonMappingException, IOException {
        Object myItem = null;
        if (mParsingClass != null) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(org.codehaus.jackson.map.DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            myItem = mapper.readValue(responseFromServer, mParsingClass);
        }
        return myItem;
    }

    /**
     * Only GET maps to HttpGet; every other method value becomes a POST with the post parameters
     * form-encoded as UTF-8 and each post header applied.
     */
    public HttpUriRequest getHttpRequest(NetworkRequest request) {
        HttpUriRequest httpRequest;
        if (request.getHttpMethod().equals(NetworkRequest.Http.GET)) {
            httpRequest = new HttpGet(mRequest.getUrl());
        } else {
            HttpPost post = new HttpPost(mRequest.getUrl());
            try {
                post.setEntity(new UrlEncodedFormEntity(mRequest.getPostParameters(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
            List<NameValuePair> tmpHeaderList = mRequest.getPostHeader();
            for (NameValuePair nameValuePair : tmpHeaderList) {
                // setHeader replaces an earlier header of the same name, so when a name repeats in
                // the list, the last value wins.
                post.setHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
            httpRequest = post;
        }

        return httpRequest;
    }

    /**
     * Posts instead of calling directly, so RequestQueue is notified on the Handler's thread
     * rather than on the thread running the request.
     */
    private void onRequestCompleted(final Object result) {
        if (mLogEnabled)
            JLogger.d(Constants.ANGULAR_TAG, " Request with url " + mRequest.getUrl() + " is completed with no error.");
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                RequestQueue.getInstance().notifyOnRequestCompleted(mRequest, result);
            }
        });
    }

    /**
     * Same hand-off as onRequestCompleted; e is final so that the posted Runnable can capture it.
     */
    private void onRequestFailed(final Exception e) {
        if (mLogEnabled)
            JLogger.d(Constants.ANGULAR_TAG, " Request with url " + mRequest.getUrl() + " has failed with error: " + e.getMessage());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                RequestQueue.getInstance().notifyOnRequestFailed(mRequest, e);
            }
        });

    }
}
