/*
 * Builds one SOAP request that sends a Bundle of user preference values to the
 * update-user-preferences webservice, along with the partner and shared identifiers from
 * SdkConfig. buildMessage does the checks and writes the XML into xmlMessage. getMessage hands
 * that string out, getWebserviceUrl looks up the endpoint in WebServices, and onSuccess marks the
 * same WebServices entry as succeeded.
 */
package com.ad4screen.sdk.service.modules.preferences;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.config.WebServices;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.common.network.WebserviceRequest;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * WebserviceRequest implementation for updating user preferences.<br/>
 * Builds the SOAP message sending the given set of preferences.<br/>
 * It is built with a given set of preferences and a {@link Context}.
 */
public class UpdateUserPreferencesRequest extends WebserviceRequest
{
	private final Context context;

    /**
     * Preference values keyed by name. Each key becomes one value element, with the key as an
     * attribute and the value's toString() as its text.
     */
    private final Bundle values;

    /**
     * Null until buildMessage succeeds once. A later failed build returns early and leaves the
     * previous string in place.
     */
    private String xmlMessage;

    /**
     * Constructs a new request using a {@link Context} and a set of values to be set in an user preferences.
     * @param context The {@link Context} required to build the request.
     * @param values Values to be set in user preferences.
     */
    public UpdateUserPreferencesRequest(Context context, Bundle values)
    {
        super();
        this.context = context;
        this.values = values;
    }

    @Override
    protected boolean buildMessage()
    {
    	SdkConfig config = SdkConfig.getInstance(this.context);

        // Without a sharedId, buildMessage returns false before any XML is written, so xmlMessage
        // keeps whatever it held before.
        if (config.sharedId == null)
        {
            Log.warn("UpdateUserPreferences|No sharedId, skipping user info update");
            return false;
        }

        // Also returns false while WebServices reports this webservice as unavailable.
        if (!WebServices.getInstance(this.context).isServiceAvailable(WebServices.Service.UpdateUserPreferencesWebservice))
        {
            return false;
        }

        try
        {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            // Each setPrefix binds a prefix to its namespace, and the serializer declares these on
            // the next start tag. That tag is Envelope, so all five declarations sit on the root
            // element.
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
            serializer.setPrefix("tns", "http://www.veltrano.example/Service");
            serializer.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
            serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
            serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            serializer.startTag(null, "updateUserRequest");

            serializer.startTag(null, "partnerId");
            {
                serializer.text(config.partnerId);
            }
            serializer.endTag(null, "partnerId");

            serializer.startTag(null, "sharedId").text(config.sharedId).endTag(null, "sharedId");

            serializer.startTag(null, "valueList");
            {
                // Value elements follow the order of the Bundle's key set. An empty Bundle still
                // produces an empty valueList element.
                for(String key : this.values.keySet())
                {
                    serializer.startTag(null, "value");
                    {
                        // A key mapped to null makes toString() throw a NullPointerException. The
                        // catch below turns that into a false return with no message stored.
                        serializer.attribute(null, "key", key).text(values.get(key).toString());
                    }
                    serializer.endTag(null, "value");
                }
            }
            serializer.endTag(null, "valueList");


            serializer.endTag(null, "updateUserRequest");
            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            serializer.endDocument();
            // The string is stored only after endDocument, so a partly written envelope from a
            // failed build is never kept.
            this.xmlMessage = writer.toString();
            return true;
        }
        catch (Exception exception)
        {
            Log.error("UpdateUserPreferences|Could not build message to send to Veltrano", exception);
            return false;
        }
    }

    @Override
    protected String getMessage()
    {
        return this.xmlMessage;
    }

    @Override
    protected String getWebserviceUrl()
    {
        return WebServices.getInstance(this.context).getUrl(WebServices.Service.UpdateUserPreferencesWebservice);
    }

    @Override
    protected void onSuccess(String response)
    {
        // The response body is not read. Reaching this method only records success for this
        // service in WebServices.
        WebServices.getInstance(this.context).markSuccess(WebServices.Service.UpdateUserPreferencesWebservice);
    }
}
