/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (ksoap2 is not served by Maven Central):
 * POSTs a SOAP 1.1 envelope over HTTP with its SOAPAction header and reads the reply into the
 * envelope.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

	private static final String ENCODING = "UTF-8";

	private final String mUrl;
	private final int mTimeout;

	/** When true, call keeps the request and reply texts in requestDump and responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		mUrl = url;
		mTimeout = timeout;
	}

	/**
	 * Sends the envelope and sets its bodyIn from the reply, a SoapFault included (SOAP 1.1 servers
	 * send faults with status 500). A reply that is no envelope throws.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(request, ENCODING);
		serializer.startDocument(ENCODING, null);
		soapEnvelope.write(serializer);
		serializer.endDocument();
		byte[] requestBytes = request.toByteArray();
		requestDump = debug ? new String(requestBytes, ENCODING) : null;
		responseDump = null;

		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			connection.setConnectTimeout(mTimeout);
			connection.setReadTimeout(mTimeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(requestBytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(requestBytes);
			out.close();

			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
					: connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + connection.getResponseCode() + " with no body");
			}
			byte[] responseBytes = readAll(in);
			if (debug) {
				responseDump = new String(responseBytes, ENCODING);
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new ByteArrayInputStream(responseBytes), null);
			soapEnvelope.parse(parser);
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				content.write(buffer, 0, count);
			}
			return content.toByteArray();
		} finally {
			in.close();
		}
	}
}
