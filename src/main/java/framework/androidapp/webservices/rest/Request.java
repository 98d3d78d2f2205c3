/*
 * Holds what one call needs: the full URL, the HTTP method, and, for POST, form parameters and
 * headers. It also keeps the RequestHandler task that runs it, so that cancel can reach the task
 * through WebServiceFactory. setLink must run before addGetParameter, because the URL is built
 * starting from the base URL.
 */
package framework.androidapp.webservices.rest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Request {
    private static final String TAG = "Request";

    public enum HttpMethod{
        GET, POST
    }

    private String mUrl;
    private String mBaseUrl;
    private HttpMethod mHttpMethod;
    private RequestHandler<?> mTask;
    private List<NameValuePair> mPostParameters;
    private List<NameValuePair> mPostHeader;

    public Request(String baseUrl, HttpMethod httpMethod){
    	mBaseUrl = baseUrl;
        mHttpMethod = httpMethod;
        // Only a POST request gets the two lists, so the post add and get methods need a POST
        // request.
        if(mHttpMethod.equals(HttpMethod.POST)){
            mPostParameters = new ArrayList<NameValuePair>();
            mPostHeader = new ArrayList<NameValuePair>();
        }
    }
    
    public Request(String baseUrl){
    	mBaseUrl = baseUrl;
		mHttpMethod = HttpMethod.GET;
    }
    
    public void setLink(String linkparam){
    	// Replaces any URL built before, including GET parameters already added.
    	mUrl = new StringBuilder(mBaseUrl).append(linkparam).toString();
    }

	public void addGetParameter(String type, String passedparam) {
		StringBuilder builder = new StringBuilder(mUrl).append("&")
				.append(type).append("=").append(passedparam);
		mUrl = builder.toString();
	}

    public void addPostParameter(String type, String passedparam){
        mPostParameters.add(new BasicNameValuePair(type, passedparam));
    }
    public void addPostHeader(String type, String passedparam){
        mPostHeader.add(new BasicNameValuePair(type, passedparam));
    }

    public String getUrl(){
    	return mUrl;
    }

    public void cancel() {
        // Works only after assignTask, which WebServiceFactory.executeRequest calls once it has
        // queued or started the task.
        WebServiceFactory.getInstance().cancel(mTask);
    }

    public void assignTask(RequestHandler<?> task) {
        mTask = task;
    }

    public HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    public List<NameValuePair> getPostParameters() {
        return mPostParameters;
    }

    public List<NameValuePair> getPostHeader() {
        return mPostHeader;
    }
}
