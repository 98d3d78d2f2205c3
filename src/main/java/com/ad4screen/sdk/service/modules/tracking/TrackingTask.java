/*
 * Sends tracking counters and device details to a tracking web page. run checks that the tracking
 * webview service is available, takes its URL and asks collectParams for the parameter list.
 * collectParams answers either once an anonymous id arrives through a callback, or at once with
 * the standard ids. The callback then opens a WebPageView with those parameters, a JavaScript
 * interface that forwards the page's finish and error calls to the TrackingCallback, and a
 * provider that wraps the parameters in a SOAP body.
 */
package com.ad4screen.sdk.service.modules.tracking;

import android.content.Context;
import android.util.Xml;
import android.webkit.JavascriptInterface;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.NameValuePair;
import com.ad4screen.sdk.common.PermissionChecker;
import com.ad4screen.sdk.common.UrlEncoder;
import com.ad4screen.sdk.common.annotations.API;
import com.ad4screen.sdk.common.compat.CompatSelector.WebViewCompat.RequestBodyProvider;
import com.ad4screen.sdk.common.web.WebPageView;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.config.WebServices;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlSerializer;

/**
 * This runnable class sends the tracking counts and device information to the tracking web view
 *
 */
public class TrackingTask implements Runnable
{

    private final Context context;
    /**
     * Optional receiver of the page's results. Both JavaScript methods check it for null before
     * calling it.
     */
    private final TrackingCallback callback;

    public TrackingTask(final Context context, final TrackingCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    /**
     * This method collect all session/count informations that need for tracking service Then it calls the callback AFTER all parameters
     * have been updated.
     */
    private void collectParams(final A4S.Callback<ArrayList<NameValuePair>> callback)
    {
        // Retrieve the configuration object
        final SdkConfig config = SdkConfig.getInstance(context, true);

        // Determine the connection type
        final String connect = PermissionChecker.isWifiConnected(context) ? "wifi" : "cell";

        // Build the request data
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The fixed parameters come first, in this order, and the counts are sent as decimal
        // strings. connect is "cell" whenever wifi is not connected, including when there is no
        // connection at all.
        Collections.addAll(params, new NameValuePair[] {
            new NameValuePair("trackingCount", String.valueOf(config.trackingCount)), new NameValuePair("openCount", String.valueOf(config.openCount)),
            new NameValuePair("version", config.sdkVersion),
            new NameValuePair("partnerId", config.partnerId),
            new NameValuePair("deviceModel", config.deviceModel),
            new NameValuePair("deviceSystemVersion", config.deviceSystemVersion),
            new NameValuePair("appname", config.appName),
            new NameValuePair("region", config.region),
            new NameValuePair("country", config.country),
            new NameValuePair("countryCode", config.countryCode),
            new NameValuePair("language", config.language),
            new NameValuePair("bundleVersion", config.bundleVersion),
            new NameValuePair("displayAppname", config.displayAppName),
            new NameValuePair("ip", config.ip),
            new NameValuePair("creationTime", config.creationTime),
            new NameValuePair("connect", connect)
        });

        // The referrer is added only when present, after the fixed parameters and before any id.
        if (config.referrer != null)
        {
            params.add(new NameValuePair("referrer", config.referrer));
        }

        // Check if we are using anonymous Ids
        if (config.useAnonymousId)
        {
            Log.debug("Tracker|Tracking using anonymous Id");
            // Inside this method, callback is the parameter, not the TrackingCallback field it
            // shadows. On this path the parameters reach it only inside the callback passed to
            // getAnonymId, so collectParams can return before they are complete if that answer
            // comes later. Only the anonymous id is added here, not udid, androidid or ad2.
            A4S.get(context).getAnonymId(new A4S.Callback<String>() {
                @Override
                public void onResult(final String anonymId)
                {
                    params.add(new NameValuePair("anonymousId", anonymId));
                    callback.onResult(params);
                }
            });
        }
        else
        {
            Log.debug("Tracker|Tracking using standard Ids");
            // Without anonymous ids, the shared id, Android id and ad2 are appended, and the
            // callback runs at once on the calling thread.
            Collections.addAll(params, new NameValuePair[] {
                new NameValuePair("udid", config.sharedId),
                new NameValuePair("androidid", config.androidId),
                new NameValuePair("ad2", config.ad2)
            });
            callback.onResult(params);
        }
    }

    @Override
    public void run()
    {
        // Check if that service is not suspended
        if (!WebServices.getInstance(context).isServiceAvailable(WebServices.Service.TrackingWebview))
        {
            // When the service is suspended nothing is collected or sent, and the TrackingCallback
            // is never called.
            Log.debug("Service interruption on Tracking Task");
            return;
        }

        // Retrieve the tracking web view URL
        final String url = WebServices.getInstance(context).getUrl(WebServices.Service.TrackingWebview);

        // The URL is read before collecting. The page opened later uses the URL current when run
        // started, even if the parameters arrive later.
        collectParams(new A4S.Callback<ArrayList<NameValuePair>>() {
            @Override
            public void onResult(final ArrayList<NameValuePair> params)
            {
                // Send the request
                final WebPageView view = new WebPageView(context, url,
                                                         params.toArray(new NameValuePair[params.size()])) {
                    // Exposes the finish and error methods below to the page's JavaScript.
                    @Override
                    protected Object getJavascriptInterface() {
                        return new TrackingJSInterface();
                    }

                    @Override
                    protected RequestBodyProvider getOptions() {
                        // Supplies the SOAP body built from the same parameters that are passed to
                        // the view.
                        return new SoapMessageBuilder();
                    }
                };
                // The view is created and run inside the callback, so it never starts before all
                // parameters, including an anonymous id, have been added.
                view.run();
            }
        });
    }

    /**
     * Receives calls from the tracking page. On newer Android versions only methods marked
     * JavascriptInterface can be reached from JavaScript, so any new page callback needs that
     * annotation.
     */
    @API
    private class TrackingJSInterface
    {
        /**
         * Called by the tracking web page when tracking is finished.
         */
        @JavascriptInterface
        public void finishTracking(final String message, final String[] parameters)
        {
            // The parameters are joined with commas only for the log line. The array itself is
            // passed on unchanged.
            Log.internal("Tracker|Finished tracking (" + message + "/[" + UrlEncoder.join(",", parameters) + "])");
            if (callback != null)
            {
                callback.onFinished(message, parameters);
            }
        }

        /**
         * Called by the tracking web page when it reports an error.
         */
        @JavascriptInterface
        public void error(final String errorMessage)
        {
            // The error text is only logged. onError receives no details.
            Log.error("Tracker|Error returned by tracker : " + errorMessage);
            if (callback != null)
            {
                callback.onError();
            }
        }
    }

    /**
     * This class builds the SOAP message body to send to the webpage.
     *
     */
    private class SoapMessageBuilder implements RequestBodyProvider
    {
        /**
         * Each pair becomes an element named after the pair's name, with its value as text, inside
         * a track element in the service namespace. Pairs openCount 3 and connect wifi therefore
         * give an openCount element with 3 followed by a connect element with wifi, in the order
         * passed.
         */
        @Override
        public String buildBody(final NameValuePair...params)
        {
            String message = null;
            try
            {
                final XmlSerializer serializer = Xml.newSerializer();
                final StringWriter writer = new StringWriter();
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);

                serializer.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
                serializer.setPrefix("tns", "http://www.examplesoft.example/Service");
                serializer.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
                serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");

                serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
                serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
                serializer.startTag("http://www.examplesoft.example/Service", "track");

                for (int i = 0; i < params.length; i++)
                {
                    serializer.startTag(null, params[i].name).text(params[i].value).endTag(null, params[i].name);
                    // Every name and value, ids included, is written to the internal log as it is
                    // serialized.
                    Log.internal("Tracking|Sending to webview : " + params[i].name + "  => " + params[i].value);
                }

                serializer.endTag("http://www.examplesoft.example/Service", "track");
                serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
                serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");

                serializer.endDocument();
                message = writer.toString();
            }
            catch (final Exception e)
            {
                Log.error("Tracker|Could not build message to send to Examplesoft", e);
            }
            // Null when building failed, because message is only assigned after endDocument.
            return message;
        }
    }

    /**
     * Interface for callback during tracking process
     *
     */
    public static interface TrackingCallback
    {
        /**
         * Callback launched after the tracking call
         */
        public void onFinished(String action, String[] parameters);

        /**
         * Callback launched on tracking error
         */
        public void onError();
    }
}
