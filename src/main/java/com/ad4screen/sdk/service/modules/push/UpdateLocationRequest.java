/*
 * Builds one SOAP request that reports the device's location to the update-location webservice,
 * together with its GCM token and the sharedId, partnerId, privateKey and timezone held in
 * SdkConfig. buildMessage rejects a missing token, location or sharedId, or an unavailable
 * service, and otherwise writes the envelope into xmlMessage. getMessage returns that string,
 * getWebserviceUrl reads the endpoint from WebServices, and onSuccess marks that service as
 * succeeded.
 */
package com.ad4screen.sdk.service.modules.push;

import android.content.Context;
import android.location.Location;
import android.util.Xml;

import com.ad4screen.sdk.Log;
import com.ad4screen.sdk.config.WebServices;
import com.ad4screen.sdk.config.SdkConfig;
import com.ad4screen.sdk.common.Utils;
import com.ad4screen.sdk.common.network.WebserviceRequest;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * WebserviceRequest implementation for sending the device location.
 */
public class UpdateLocationRequest extends WebserviceRequest
{
	private final Context context;
	private final String token;
	private final Location location;

	private String xmlMessage;

	/**
	 * Constructs a new request using a {@link Context}, a GCM token and a {@link Location}.
	 * @param context The {@link Context} required to build the request.
	 * @param token The GCM token associated with the current device.
	 * @param location The location of the current device.
	 */
	public UpdateLocationRequest(Context context, String token, Location location)
	{
		super();
		// Nothing is checked here. A null token or location is accepted and only rejected when
		// buildMessage runs.
		this.context = context;
		this.token = token;
		this.location = location;
	}

	@Override
	protected boolean buildMessage()
	{
		// Checks run in this order: token, location, sharedId, then service availability. The
		// first failure returns false before any XML is written, leaving xmlMessage unchanged.
		// Token and location failures log at internal level, and a missing sharedId logs a
		// warning.
		if (this.token == null)
		{
			Log.internal("Push|No token, cancelling location update");
			return false;
		}

		if (this.location == null)
		{
			Log.internal("Push|No location found, cancelling location update");
			return false;
		}

		SdkConfig config = SdkConfig.getInstance(this.context);
		if (config.sharedId == null)
		{
			Log.warn("Push|No SharedId, not updating location");
			return false;
		}

		if (!WebServices.getInstance(this.context).isServiceAvailable(WebServices.Service.UpdateLocationWebservice))
		{
			return false;
		}

		try
		{
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);

			serializer.startDocument("UTF-8", true);
			// Each prefix is declared on the next start tag, the Envelope, so it covers the whole
			// document.
			serializer.setPrefix("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
			serializer.setPrefix("tns", "http://www.veltrano.example/Service");
			serializer.setPrefix("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
			serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
			serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
			serializer.startTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");

			serializer.startTag(null, "updateLocation");

			// The sharedId is sent in the element named udid.
			serializer.startTag(null, "udid").text(config.sharedId).endTag(null, "udid");
			serializer.startTag(null, "deviceToken").text(this.token).endTag(null, "deviceToken");
			serializer.startTag(null, "partnerId").text(config.partnerId).endTag(null, "partnerId");
			serializer.startTag(null, "privateKey").text(config.privateKey).endTag(null, "privateKey");
			// Numbers are written with String.valueOf, so a latitude of 48.5 becomes the text
			// "48.5". Altitude and accuracy read 0.0 when the Location has none, and are still
			// sent.
			serializer.startTag(null, "latitude").text(String.valueOf(this.location.getLatitude())).endTag(null, "latitude");
			serializer.startTag(null, "longitude").text(String.valueOf(this.location.getLongitude())).endTag(null, "longitude");
			serializer.startTag(null, "altitude").text(String.valueOf(this.location.getAltitude())).endTag(null, "altitude");
			serializer.startTag(null, "horizontalAccuracy").text(String.valueOf(this.location.getAccuracy())).endTag(null, "horizontalAccuracy");
			// The timestamp is taken when the message is built, not when the Location was fixed,
			// so it can be later than the fix itself.
			serializer.startTag(null, "timestamp").text(String.valueOf(Utils.getTimestamp())).endTag(null, "timestamp");
			serializer.startTag(null, "timezone").text(config.timezone).endTag(null, "timezone");

			serializer.endTag(null, "updateLocation");
			serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
			serializer.endTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
			serializer.endDocument();

			// Stored only after endDocument, so a build that throws midway keeps no partial
			// envelope.
			this.xmlMessage = writer.toString();
			return true;
		}
		catch (Exception exception)
		{
			// Any exception while serializing ends the build with false and leaves xmlMessage as
			// it was.
			Log.error("Push|Could not build message to send to Veltrano", exception);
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
		return WebServices.getInstance(this.context).getUrl(WebServices.Service.UpdateLocationWebservice);
	}

	@Override
	protected void onSuccess(String response)
	{
		// The response text is ignored. Only the success of this service is recorded in
		// WebServices.
		WebServices.getInstance(this.context).markSuccess(WebServices.Service.UpdateLocationWebservice);
	}
}
