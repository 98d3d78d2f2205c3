package com.ad4screen.sdk.service.modules.push;

import android.content.Context;
import android.util.Xml;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.common.network.WebserviceRequest;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.config.WebServices;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Task used to send the GCM registration token to the push webservice
 *
 * @exclude
 */
public class PushTokenTask extends WebserviceRequest {

    /**
     * Called from onSuccess only, after the push token webservice's success was marked.
     */
    public interface Callback {
        void onTokenSent();
    }

    private final String token;
    private final Context context;
    private final Callback listener;
    private String message;

    /**
     * Builds A Push Token Webservice Task
     *
     * @param context Context used to read the configuration
     * @param token The registration token to send
     * @param listener Listener for success.
     */
    public PushTokenTask(Context context, final String token, final Callback listener) {
        this.token = token;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected boolean buildMessage() {
        // Get config
        final SdkConfig config = SdkConfig.getInstance(context);

        // Check if the shared id is available
        if (config.sharedId == null) {
            // Without a shared id nothing is built and message stays null, so the request is
            // skipped.
            Log.warn("Push|No SharedId, not sending token");
            return false;
        }

        // Nothing is sent while the server interrupts this webservice.
        if (!WebServices.getInstance(context).isServiceAvailable(WebServices.Service.PushTokenWebservice)) {
            // Webservice is interrupted! Exit silently
            return false;
        }

        // Build Message
        try {
            // Build the token message
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            // The XML declaration is UTF-8, with standalone set to false.
            serializer.startDocument("UTF-8", false);
            serializer.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
            serializer.setPrefix("tns", "http://www.examplevendor.example/Service");
            serializer.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
            serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
            serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            {
                serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
                {
                    // The payload element and its children are written with no namespace. Only
                    // Envelope and Body use the SOAP envelope namespace.
                    serializer.startTag(null, "sendMsgNotification");
                    {
                        serializer.startTag(null, "version").text(config.sdkVersion).endTag(null, "version");
                        serializer.startTag(null, "udid").text(config.sharedId).endTag(null, "udid");
                        serializer.startTag(null, "deviceToken").text(token).endTag(null, "deviceToken");
                        serializer.startTag(null, "partnerId").text(config.partnerId).endTag(null, "partnerId");
                        serializer.startTag(null, "privateKey").text(config.privateKey).endTag(null, "privateKey");
                        serializer.startTag(null, "timezone").text(config.timezone).endTag(null, "timezone");
                    }
                    serializer.endTag(null, "sendMsgNotification");
                }
                serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
            }
            serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
            serializer.endDocument();
            // message is set only when the whole envelope was written. Any exception leaves it
            // unchanged and returns false.
            message = writer.toString();
            return true;
        } catch (Exception e) {
            // Problem while building the message
            Log.error("Push|Could not build message to send to ExampleVendor", e);
            return false;
        }
    }

    @Override
    protected String getMessage() {
        // This is null unless buildMessage has returned true.
        return message;
    }

    @Override
    protected String getWebserviceUrl() {
        return WebServices.getInstance(context).getUrl(WebServices.Service.PushTokenWebservice);
    }

    /**
     * The webservice's success is marked before the listener runs.
     */
    @Override
    protected void onSuccess(String reply) {
        // Request succeeded
        Log.debug("GCM registration token sent to ExampleMessaging");

        // Mark this webservice's success once the token is sent
        WebServices.getInstance(context).markSuccess(WebServices.Service.PushTokenWebservice);

        // Notify the result
        if (listener != null) {
            // The listener is optional. A null listener only skips the notification.
            listener.onTokenSent();
        }
    }
}
