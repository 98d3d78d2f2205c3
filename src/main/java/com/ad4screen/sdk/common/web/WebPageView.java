/*
 * Loads a web page into a new WebView each time load is called, with JavaScript enabled and
 * navigation kept inside that view. Subclasses shape the request through two hooks. A non-null
 * JavaScript interface object is exposed to page scripts as A4STRK. A non-null body provider
 * switches the request to a POST built by the compatibility helper. Page loads and load errors are
 * only logged.
 */
package com.ad4screen.sdk.common.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.NameValuePair;
import com.ad4screen.sdk.common.compat.CompatSelector.WebViewCompat;

@SuppressLint("SetJavaScriptEnabled")
public class WebPageView extends Loader
{
    private final String url;
    private final Context context;
    private final NameValuePair[] items;
    /**
     * One client per instance, shared by every WebView that load creates.
     */
    private final WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onPageFinished(final WebView view, final String url)
        {
            super.onPageFinished(view, url);
            Log.internal("Webview loaded url : " + url);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.internal("Webview failed to load url '" + failingUrl + "' with error " + errorCode + " '" + description + "'");

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps clicked links and
            // redirects inside this WebView rather than handing them to another app.
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * Hook for subclasses; null means the page is requested with a GET carrying the items as query
     * parameters, without a custom body provider.
     */
    protected WebViewCompat.RequestBodyProvider getOptions()
    {
        return null;
    }

    /**
     * Hook for subclasses; a non-null object is registered before the request is made, so scripts
     * on the first page can already call it.
     */
    protected Object getJavascriptInterface()
    {
        return null;
    }

    public WebPageView(final Context context, final String url, final NameValuePair... items)
    {
        this.context = context;
        this.url = url;
        this.items = items;
    }

    @Override
    public void load()
    {
        // Init the webview
        WebView webview = new WebView(context);
        // Both hooks are read again on every load, so a subclass can return different values
        // between loads.
        Object javascriptInterface = getJavascriptInterface();
        WebViewCompat.RequestBodyProvider provider = getOptions();
        webview.setWebViewClient(webViewClient);
        if (javascriptInterface != null)
        {
            webview.addJavascriptInterface(javascriptInterface, "A4STRK");
        }
        // Ensure the webview has javascript
        webview.getSettings().setJavaScriptEnabled(true);
        // Load Page
        if (provider == null)
        {
            WebViewCompat.getRequest(webview, this.url, this.items);
        }
        else
        {
            WebViewCompat.postRequest(webview, this.url, provider, this.items);
        }
    }
}
