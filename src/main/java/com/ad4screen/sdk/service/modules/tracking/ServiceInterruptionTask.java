/*
 * Fetches service interruption settings with a SOAP request and applies them to WebServices.
 * buildMessage returns false when there is no shared id or when WebServices reports that no update
 * is needed; otherwise it serializes the SDK version, partner id and shared id into the body kept
 * in message. onSuccess parses the reply into a DOM and reads it through InterruptionResponse.
 * Depending on the status and error it finds, it either updates the frequency and date of each
 * named service or reports a refusal to the optional listener.
 */
package com.ad4screen.sdk.service.modules.tracking;

import android.content.Context;
import android.util.Xml;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.network.WebserviceRequest;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.config.WebServices;
import com.ad4screen.sdk.service.modules.tracking.interruption.InterruptionService;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ServiceInterruptionTask extends WebserviceRequest
{
    private final Context context;
    /**
     * May be null. It is only told when the service refuses tracking.
     */
    private final InterruptionListener listener;
    /**
     * Null until buildMessage succeeds.
     */
    private String message;

    public ServiceInterruptionTask(final Context context, final InterruptionListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected boolean buildMessage()
    {
        // Retrieve the configuration object
        final SdkConfig config = SdkConfig.getInstance(context);

        // The shared id is checked before WebServices is asked whether an update is due, so a
        // missing id logs a warning even when no update was due.
        if (config.sharedId == null)
        {
            Log.warn("Tracker|No SharedId, not retrieving service interruptions");
            return false;
        }

        // Unlike the event task, this asks whether an update is required rather than whether the
        // service is available.
        if (!WebServices.getInstance(context).isUpdateRequired(WebServices.Service.ServiceInterruptionWebservice))
        {
            return false;
        }

        boolean messageOk = false;

        try
        {
            // Build the request string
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

            serializer.startTag(null, "sendMessageApptrk");
            {
                serializer.startTag(null, "version").text(config.sdkVersion).endTag(null, "version");
                serializer.startTag(null, "partnerId").text(config.partnerId).endTag(null, "partnerId");
                serializer.startTag(null, "sharedId").text(config.sharedId).endTag(null, "sharedId");
            }
            serializer.endTag(null, "sendMessageApptrk");

            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");

            serializer.endDocument();
            this.message = writer.toString();

            messageOk = true;

        }
        catch (final Exception e)
        {
            // Any serializer failure is logged and makes buildMessage return false, leaving
            // message as it was.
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
        return WebServices.getInstance(context).getUrl(WebServices.Service.ServiceInterruptionWebservice);
    }

    @Override
    protected void onSuccess(final String response)
    {
        // Analyze the response and get the error from it
        try
        {
            final DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // External entities declared in a response are never loaded
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(final String publicId, final String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            // The whole reply is loaded as a DOM before InterruptionResponse reads the status,
            // error and interruptions from it.
            final Document document = builder.parse(new InputSource(new StringReader(response)));
            final InterruptionResponse resp = new InterruptionResponse();
            resp.parse(document);
            Log.internal("Tracker|Tracking Service response parsing success");
            // Success is recorded as soon as parsing finishes, before the status or error is
            // examined. A refusal or a reported error therefore still counts as a successful call.
            WebServices.getInstance(context).markSuccess(WebServices.Service.ServiceInterruptionWebservice);

            // A null or empty status is the normal case. Any non-empty status is treated as a
            // refusal, and no interruption is applied.
            if (resp.status == null || resp.status.length() == 0)
            {
                // With no error, the interruptions are applied in order. If two entries name the
                // same service, the frequency and date of the later entry are the ones kept.
                if (resp.error == null)
                {
                    for (int i = 0; i < resp.interruptions.length; ++i)
                    {
                        final InterruptionService interruption = resp.interruptions[i];

                        // A name that fromName cannot resolve is logged and skipped, and the loop
                        // goes on with the next entry.
                        final WebServices.Service type = WebServices.Service.fromName(interruption.serviceName);
                        if (type == null)
                        {
                            Log.warn("Tracker|Could not find service with name '" + interruption.serviceName + "'");
                        }
                        else
                        {
                            WebServices.getInstance(context).setFrequency(type, interruption.frequency);
                            WebServices.getInstance(context).setDate(type, interruption.date);
                        }
                    }
                    Log.debug("Tracker|Service interruptions updated");
                }
                else
                {
                    Log.error("Tracker|Error reported by tracking service : " + resp.error);
                }
            }
            else
            {
                Log.debug("Tracker|Tracking refused");
                if (listener != null)
                {
                    // The listener is optional. With none, a refusal is only logged.
                    listener.onRefused();
                }
            }

        }
        catch (final ParserConfigurationException e)
        {
            // On parse failures WebServices is left unchanged, because markSuccess is only reached
            // after a full parse.
            Log.internal("Tracker|Tracking Service response parsing error!", e);
        }
        catch (final SAXException e)
        {
            Log.internal("Tracker|Tracking Service response SAX error!", e);
        }
        catch (final IOException e)
        {
            Log.error("Tracker|Tracking Service could not be reached!", e);
        }

    }

    /**
     * Notified from onSuccess when the reply carries a non-empty status.
     */
    public static interface InterruptionListener
    {
        public void onRefused();
    }

}
