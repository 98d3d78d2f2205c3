/*
 * Robolectric tests that send SoapRequest calls to a local HttpServer acting as a SOAP endpoint:
 * the Echo action gets its text parameter back, and any other action gets a Client fault with
 * status 500. Each test goes through call, which builds a request whose parser reads the
 * EchoResult property and whose listener stores the result and key. call then sends the request,
 * waits for the key and checks that it equals the method name. The tests cover a successful echo,
 * a second SoapRequest built in between that must leave the first one's namespace and action
 * alone, and a fault that reaches onRequestFailed with its message and raw reply.
 */
package framework.androidapp.webservices.soap;

import static framework.androidapp.TestSupport.reply;
import static framework.androidapp.TestSupport.serve;
import static framework.androidapp.TestSupport.url;
import static framework.androidapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoapRequestTest {
	/**
	 * NS is both arguments of each SoapRequest here, and the server accepts a call only when the
	 * body element and the SOAPAction header both use it.
	 */
	private static final String NS = "http://example.org/candy/";
	private static final String ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>%s</s:Body></s:Envelope>";

	private HttpServer mServer;
	private final AtomicReference<Object> mResult = new AtomicReference<Object>();
	/**
	 * Each callback sets mResult before mKey, so once call sees a key, the matching result is
	 * already visible.
	 */
	private final AtomicReference<String> mKey = new AtomicReference<String>();

	@Before
	public void startServer() throws Exception {
		// Echoes the text parameter of the Echo action; any other action gets a Client fault.
		mServer = serve(exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The text is echoed in its escaped XML form: "crème & caramel" arrives as "crème
			// &amp; caramel", so the expected result comes back only if the client escapes it and
			// the reply parser unescapes it.
			Matcher text = Pattern.compile("<Echo xmlns=\"" + NS + "\"><text>(.*)</text></Echo>").matcher(body);
			// The header must be the quoted NS followed by "Echo"; a call to "Melt" fails both
			// this check and the pattern, so it gets the fault.
			if (("\"" + NS + "Echo\"").equals(exchange.getRequestHeaders().getFirst("SOAPAction")) && text.find()) {
				reply(exchange, 200, "text/xml; charset=utf-8", String.format(ENVELOPE,
						"<EchoResponse xmlns=\"" + NS + "\"><EchoResult>" + text.group(1) + "</EchoResult></EchoResponse>"));
			} else {
				reply(exchange, 500, "text/xml; charset=utf-8", String.format(ENVELOPE,
						"<s:Fault><faultcode>s:Client</faultcode><faultstring>Unknown action</faultstring></s:Fault>"));
			}
		});
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	private void call(String method) throws Exception {
		// A null otherService builds no second request.
		call(method, null);
	}

	/** otherService: the namespace of a second service's request, made before this one's call. */
	private void call(String method, String otherService) throws Exception {
		SoapRequest request = new SoapRequest(NS, NS, soap -> soap.getProperty("EchoResult"),
				new SoapRequest.SoapRequestHandlerListener() {
					public void onRequestCompleted(Object result, String key) {
						mResult.set(result);
						mKey.set(key);
					}

					public void onRequestFailed(SoapException e, String key) {
						mResult.set(e);
						mKey.set(key);
					}
				});
		if (otherService != null) {
			// The second request is built and dropped, with no parser and no listener. If
			// namespace and action were shared between instances, the first request would then
			// send the wrong ones and get the fault.
			new SoapRequest(otherService, otherService, null, null);
		}
		SoapObject soap = request.GetSoapObject(method);
		soap.addProperty("text", "crème & caramel");
		// The server answers on every path, so the "/service.asmx" endpoint only sets the URL
		// shape.
		request.makeCall(url(mServer, "/service.asmx"), request.getEnvelope(soap), method, RuntimeEnvironment.getApplication());
		waitUntil(() -> mKey.get() != null);
		// The key handed to either callback is the method name given to makeCall.
		assertEquals(method, mKey.get());
	}

	@Test
	public void callsTheEndpointAndHandsTheParsedReply() throws Exception {
		call("Echo");
		assertEquals("crème & caramel", mResult.get());
	}

	@Test
	public void eachRequestKeepsItsOwnNamespaceAndAction() throws Exception {
		call("Echo", "http://example.org/fudge/");
		assertEquals("crème & caramel", mResult.get());
	}

	@Test
	public void faultReachesOnRequestFailed() throws Exception {
		call("Melt");
		SoapException fault = (SoapException) mResult.get();
		// The faultstring becomes the exception's message, and getResponse keeps the raw reply,
		// including the faultcode.
		assertEquals("Unknown action", fault.getMessage());
		assertTrue(fault.getResponse().contains("<faultcode>s:Client</faultcode>"));
	}
}
