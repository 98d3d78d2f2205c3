/*
 * Stand-in for ksoap2's org.ksoap2.SoapFault (ksoap2 is not served by Maven Central): a SOAP 1.1
 * Fault read from a reply, whose message is the faultstring.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
