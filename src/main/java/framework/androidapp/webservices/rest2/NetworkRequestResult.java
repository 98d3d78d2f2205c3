/*
 * Plain holder for a URL, its JSON text and a long last-call value. Its setters are mapped by
 * Jackson to the keys "url", "json" and "lastCall", so an instance can be read back from JSON.
 */
package framework.androidapp.webservices.rest2;

import org.codehaus.jackson.annotate.JsonProperty;

public class NetworkRequestResult {
    private static final String TAG = "NetworkRequestResult";

    private String mUrl;
    private String mJson;
    private long mLastCall;

    /**
     * Jackson needs this no-argument constructor to create the object before calling the annotated
     * setters.
     */
    public NetworkRequestResult() {

    }

    public NetworkRequestResult(String url, String json, long lastCall) {
        this.mUrl = url;
        this.mJson = json;
        this.mLastCall = lastCall;
    }

    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getJson() {
        return mJson;
    }

    @JsonProperty("json")
    public void setJson(String json) {
        this.mJson = json;
    }

    public long getLastCall() {
        return mLastCall;
    }

    @JsonProperty("lastCall")
    public void setLastCall(long lastCall) {
        this.mLastCall = lastCall;
    }

}
