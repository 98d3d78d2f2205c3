package framework.androidapp.webservices.rest;

import static framework.androidapp.TestSupport.reply;
import static framework.androidapp.TestSupport.serve;
import static framework.androidapp.TestSupport.url;
import static framework.androidapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import framework.androidapp.TestSupport.Item;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {

	@Test
	public void parsesTheReplyIntoTheClassAndReportsAnHttpError() throws Exception {
		HttpServer server = serve(exchange -> {
			if (exchange.getRequestURI().getQuery().equals("id=7&lang=en")) {
				reply(exchange, 200, "application/json", "{\"title\":\"Fudge\",\"count\":3,\"unknown\":true}");
			} else {
				reply(exchange, 500, "text/html", "<html>Internal error</html>");
			}
		});
		try {
			Map<Request, Object> results = new HashMap<Request, Object>();
			RequestHandler.RequestHandlerListener listener = new RequestHandler.RequestHandlerListener() {
				public void onRequestCompleted(Request request, Object object) {
					results.put(request, object);
				}

				public void onRequestFailed(Request request, Exception ex) {
					results.put(request, ex);
				}
			};
			WebServiceFactory.getInstance().init(RuntimeEnvironment.getApplication(), 10);
			Request item = new Request(url(server, "/"));
			item.setLink("news?id=7");
			item.addGetParameter("lang", "en");
			Request broken = new Request(url(server, "/"));
			broken.setLink("broken?");

			WebServiceFactory.getInstance().executeRequest(item, listener, Item.class);
			WebServiceFactory.getInstance().executeRequest(broken, listener, Item.class);
			waitUntil(() -> results.size() == 2);

			assertEquals("Fudge", ((Item) results.get(item)).title);
			assertEquals(3, ((Item) results.get(item)).count);
			assertTrue(results.get(broken) instanceof JsonParseException);
		} finally {
			server.stop(0);
		}
	}
}
