/*
 * Sends one tracking event as a SOAP request through the webservice request base class.
 * buildMessage checks that the event service is available and that a shared id exists, then
 * serializes the partner id, shared id, event type and detail strings into the body kept in
 * message. getMessage and getWebserviceUrl supply that body and the event service URL. onSuccess
 * parses the reply with ErrorResponseHandler to decide whether the send counts as a success.
 * getMessage returns null until buildMessage succeeds.
 */
package com.ad4screen.sdk.service.modules.tracking;

import android.content.Context;
import android.util.Xml;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.UrlEncoder;
import com.ad4screen.sdk.common.network.WebserviceRequest;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.config.WebServices;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class EventTrackingTask extends WebserviceRequest
{
    private final Context context;
    private final SdkConfig settings;
    private final long eventType;
    /**
     * Calling with no details gives an empty array, and an explicit null array is also accepted.
     * Both produce an empty details element.
     */
    private final String[] details;
    /**
     * Set only when buildMessage finishes without an exception.
     */
    private String message;

    public EventTrackingTask(final Context context, final SdkConfig settings, final long eventType, final String...details)
    {
        super();
        this.context = context;
        this.eventType = eventType;
        this.settings = settings;
        this.details = details;
    }

    @Override
    protected boolean buildMessage()
    {
        // Returns false without building a body when the event service is unavailable. Unlike the
        // missing shared id case, this path logs nothing.
        if (!WebServices.getInstance(context).isServiceAvailable(WebServices.Service.EventWebservice))
        {
            return false;
        }

        // Check for the shared id
        if (SdkConfig.getInstance(context).sharedId == null)
        {
            Log.warn("SharedId is undefined, cannot send event");
            return false;
        }

        boolean messageOk = false;
        try
        {
            // Build the request string
            final XmlSerializer serializer = Xml.newSerializer();
            final StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            // The prefixes are bound before the envelope opens, so the serializer declares them on
            // Envelope and writes the envelope and body tags with SOAP-ENV.
            serializer.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
            serializer.setPrefix("tns", "http://www.examplesoft.example/Service");
            serializer.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
            serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");

            serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");

            // The method element and its children use a null namespace, so they are written
            // without a prefix.
            serializer.startTag(null, "sendMsgEvents");
            {
                serializer.startTag(null, "partnerId").text(settings.partnerId).endTag(null, "partnerId");

                serializer.startTag(null, "version").text("A2.4.0").endTag(null, "version");

                serializer.startTag(null, "udid").text(settings.sharedId).endTag(null, "udid");

                serializer.startTag(null, "eventType").text(String.valueOf(eventType)).endTag(null, "eventType");

                serializer.startTag(null, "details");
                {
                    if (details != null)
                    {
                        for (final String s : details)
                        {
                            // Each detail becomes its own string element, in the order given. For
                            // details "a" and "b", the body holds a string element with a followed
                            // by one with b.
                            serializer.startTag(null, "string").text(s).endTag(null, "string");
                        }
                    }
                }
                serializer.endTag(null, "details");
            }
            serializer.endTag(null, "sendMsgEvents");

            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");

            serializer.endDocument();
            this.message = writer.toString();
            messageOk = true;
        }
        catch (final Exception e)
        {
            // Any serializer failure is logged, leaves message as it was and makes the request
            // report false.
            messageOk = false;
            Log.error("Tracker|Could not build message to send to Examplesoft", e);
        }
        return messageOk;
    }

    @Override
    protected String getMessage()
    {
        return this.message;
    }

    @Override
    protected String getWebserviceUrl()
    {
        return WebServices.getInstance(context).getUrl(WebServices.Service.EventWebservice);
    }

    @Override
    protected void onSuccess(final String response)
    {
        // Analyze the response and get the error from it
        ErrorResponseHandler handler;

        try
        {
            handler = new ErrorResponseHandler();
            final SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            parser.parse(new InputSource(new StringReader(response)), handler);

            // ErrorResponseHandler keeps the text of the first non-blank error element. A reply
            // without one counts as success and marks the event service as working. A reply with
            // one is only logged, and the service state is left untouched.
            if (handler.error == null)
            {
                Log.debug("Tracker|Send event Success { " + eventType + ", [ " + UrlEncoder.join(",", details) + " ]}");
                WebServices.getInstance(context).markSuccess(WebServices.Service.EventWebservice);
            }
            else
            {
                Log.error("Tracker|Send event Failure { " + eventType + ", [ " + UrlEncoder.join(",", details) + " ]} with error : " + handler.error);
            }

        }
        catch (final ParserConfigurationException e)
        {
            // Parse and read failures are only logged. The service is not marked successful and
            // nothing is retried here.
            Log.internal("Tracker|Event Service response parsing error!", e);
        }
        catch (final SAXException e)
        {
            Log.internal("Tracker|Event Service response SAX error!", e);
        }
        catch (final IOException e)
        {
            Log.error("Tracker|Event Service could not be reached!", e);
        }

    }
}
