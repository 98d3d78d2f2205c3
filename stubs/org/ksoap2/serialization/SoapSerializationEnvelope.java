/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is not served by
 * Maven Central): writes the outgoing SoapObject as a SOAP 1.1 envelope and reads the reply's body
 * into a SoapObject or a SoapFault.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * .NET style, the only one written: the method element declares its namespace as the default
	 * one, so its parameters are qualified by it too.
	 */
	public boolean dotNet;

	private SoapObject mBodyOut;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		mBodyOut = (SoapObject) soapObject;
	}

	public void write(XmlSerializer serializer) throws IOException {
		serializer.setPrefix("v", ENV);
		serializer.startTag(ENV, "Envelope");
		serializer.startTag(ENV, "Body");
		if (mBodyOut != null) {
			serializer.setPrefix("", mBodyOut.namespace);
			writeElement(serializer, mBodyOut.namespace, mBodyOut.name, mBodyOut);
		}
		serializer.endTag(ENV, "Body");
		serializer.endTag(ENV, "Envelope");
	}

	private void writeElement(XmlSerializer serializer, String namespace, String name, SoapObject object)
			throws IOException {
		serializer.startTag(namespace, name);
		for (int i = 0; i < object.propertyNames.size(); i++) {
			String propertyName = object.propertyNames.get(i);
			Object value = object.propertyValues.get(i);
			if (value instanceof SoapObject) {
				writeElement(serializer, namespace, propertyName, (SoapObject) value);
			} else {
				serializer.startTag(namespace, propertyName);
				if (value != null) {
					serializer.text(value.toString());
				}
				serializer.endTag(namespace, propertyName);
			}
		}
		serializer.endTag(namespace, name);
	}

	/**
	 * Reads a whole reply envelope, the parser being namespace aware and before its first tag.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		if (parser.nextTag() != XmlPullParser.START_TAG) {
			return;
		}
		SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
		readChildren(parser, body);
		if (ENV.equals(body.namespace) && "Fault".equals(body.name)) {
			bodyIn = new SoapFault((String) body.getProperty("faultstring"));
		} else {
			bodyIn = body;
		}
	}

	/**
	 * Reads the content of the element at the parser into object, up to its end tag, and returns
	 * its text. A child holding elements becomes a SoapObject property, any other its String text.
	 */
	private String readChildren(XmlPullParser parser, SoapObject object) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				SoapObject child = new SoapObject(parser.getNamespace(), parser.getName());
				String childText = readChildren(parser, child);
				object.addProperty(child.name, child.propertyNames.isEmpty() ? childText : child);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return text.toString();
	}
}
