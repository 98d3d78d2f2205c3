/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not served by Maven Central): the SOAP 1.1
 * envelope around a request body and the body read back from the reply.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The body of the reply: a SoapFault when the server reported one. */
	public Object bodyIn;
}
