/*
 * Describes one call for the rest2 layer: base URL, full URL, method, and POST parameters and
 * headers. Unlike Request it holds no task. Instead equals and hashCode compare all five fields,
 * so RestService can use a request as a map key and refuse a second equal request while the first
 * is running. A request should not be changed while it is a key, because its hash would no longer
 * match.
 */
package framework.androidapp.webservices.rest2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetworkRequest {

    public static enum Http{
        GET, POST
    }

    private static final String TAG = "Request";
    private String mUrl;
    private String mBaseUrl;
    private Http mHttpMethod;
    private List<NameValuePair> mPostParameters;
    private List<NameValuePair> mPostHeader;

    public NetworkRequest(String baseUrl, Http httpMethod){
        this.mBaseUrl = baseUrl;
        this.mHttpMethod = httpMethod;
        // Only POST gets the lists, so addPostParameter and addPostHeader need a POST request, or
        // a list given to setPostParameters.
        if(this.mHttpMethod.equals(Http.POST)){
            mPostParameters = new ArrayList<NameValuePair>();
            mPostHeader = new ArrayList<NameValuePair>();
        }
    }

    public NetworkRequest(String baseUrl){
        this.mBaseUrl = baseUrl;
        mHttpMethod = Http.GET;
    }

    public void setLink(String linkparam) {
        // Replaces any URL built before, including GET parameters already appended.
        mUrl = new StringBuilder(mBaseUrl).append(linkparam).toString();
    }

    public void addGetParameter(String type, String passedparam) {
        // Appends "&type=value" without encoding. setLink must run first.
        StringBuilder builder = new StringBuilder(mUrl).append("&").append(type).append("=").append(passedparam);
        mUrl = builder.toString();
    }

    public void addPostParameter(String type, String passedparam){
        mPostParameters.add(new BasicNameValuePair(type, passedparam));
    }

    public void setPostParameters(List<NameValuePair> parameters){
        // Keeps the caller's list itself, so later changes the caller makes show up in this
        // request and in its hash.
        this.mPostParameters = parameters;
    }

    public void addPostHeader(String type, String passedparam){
        mPostHeader.add(new BasicNameValuePair(type, passedparam));
    }

    public String getUrl(){
        return mUrl;
    }

    public Http getHttpMethod() {
        return mHttpMethod;
    }

    public List<NameValuePair> getPostParameters() {
        return mPostParameters;
    }

    public List<NameValuePair> getPostHeader() {
        return mPostHeader;
    }

    @Override
    public int hashCode() {
        // Folds each field as 31 * result + fieldHash, with null counting as 0. With all five
        // fields null, the result runs 1, 31, 961, 29791, 923521, 28629151.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mBaseUrl == null) ? 0 : mBaseUrl.hashCode());
        result = prime * result + ((mHttpMethod == null) ? 0 : mHttpMethod.hashCode());
        result = prime * result + ((mPostHeader == null) ? 0 : mPostHeader.hashCode());
        result = prime * result + ((mPostParameters == null) ? 0 : mPostParameters.hashCode());
        result = prime * result + ((mUrl == null) ? 0 : mUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NetworkRequest other = (NetworkRequest) obj;
        if (mBaseUrl == null) {
            if (other.mBaseUrl != null)
                return false;
        } else if (!mBaseUrl.equals(other.mBaseUrl))
            return false;
        // Enum constants are singletons, so comparing identity is enough.
        if (mHttpMethod != other.mHttpMethod)
            return false;
        // List equality compares elements in order, so the same parameters added in a different
        // order make requests unequal.
        if (mPostHeader == null) {
            if (other.mPostHeader != null)
                return false;
        } else if (!mPostHeader.equals(other.mPostHeader))
            return false;
        if (mPostParameters == null) {
            if (other.mPostParameters != null)
                return false;
        } else if (!mPostParameters.equals(other.mPostParameters))
            return false;
        if (mUrl == null) {
            if (other.mUrl != null)
                return false;
        } else if (!mUrl.equals(other.mUrl))
            return false;
        return true;
    }


}
