/*
 * Robolectric tests for RequestQueue and RequestCache. The first test registers the binder of a
 * real RestService with Robolectric so that the queue's binding connects. It then queues four
 * requests against a local HttpServer, parsed either into Item or by a JsonObjectParser, and
 * checks each outcome in a map keyed by request. The other two tests store replies with
 * RequestCache.addRequest and look them up with a NetworkRequest: first that the exact stored
 * string comes back, then that repeated lookups open no more file descriptors.
 */
package framework.androidapp.webservices.rest2;

import static framework.androidapp.TestSupport.reply;
import static framework.androidapp.TestSupport.serve;
import static framework.androidapp.TestSupport.url;
import static framework.androidapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.sun.net.httpserver.HttpServer;

import framework.androidapp.TestSupport.Item;
import framework.androidapp.cache.RequestCache;
import framework.androidapp.webservices.rest2.parser.JsonObjectParser;

import java.io.EOFException;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void bindsTheServiceRunsAndParsesEachRequest() throws Exception {
		HttpServer server = serve(exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/empty")) {
				reply(exchange, 204, "application/json", "");
			} else {
				// Every path other than /empty and /missing gets the same JSON with status 200, so
				// the two item requests differ only in how the reply is parsed.
				reply(exchange, path.equals("/missing") ? 404 : 200, "application/json", "{\"title\":\"Toffee\",\"count\":2}");
			}
		});
		try {
			// Robolectric binds a service to the binder it is given: the one RestService returns.
			RestService service = Robolectric.buildService(RestService.class).create().get();
			shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, RestService.class),
					service.onBind(null));
			Map<NetworkRequest, Object> results = new HashMap<NetworkRequest, Object>();
			// The listener is given to init before any add, and every outcome, success or failure,
			// lands in results under its request.
			RequestQueue.getInstance().init(mApp, new RequestQueue.RequestListener() {
				public void onRequestCompleted(NetworkRequest request, Object object) {
					results.put(request, object);
				}

				public void onRequestFailed(NetworkRequest request, Exception ex) {
					results.put(request, ex);
				}
			});
			NetworkRequest mapped = new NetworkRequest(url(server, "/"));
			mapped.setLink("item?id=1");
			NetworkRequest object = new NetworkRequest(url(server, "/"));
			object.setLink("item?id=2");
			// A reply with no body, and an error status with a JSON body.
			NetworkRequest empty = new NetworkRequest(url(server, "/"));
			empty.setLink("empty?");
			NetworkRequest missing = new NetworkRequest(url(server, "/"));
			missing.setLink("missing?");

			RequestQueue.getInstance().add(mapped, Item.class);
			// With no target class, the JsonObjectParser turns the reply into a JSONObject instead
			// of an Item.
			RequestQueue.getInstance().add(object, null, new JsonObjectParser());
			RequestQueue.getInstance().add(empty, Item.class);
			RequestQueue.getInstance().add(missing, Item.class);
			// Four entries means each request has reported once, since each one writes under its
			// own key.
			waitUntil(() -> results.size() == 4);

			assertEquals("Toffee", ((Item) results.get(mapped)).title);
			assertEquals(2, ((JSONObject) results.get(object)).getInt("count"));
			// The 204 reply has no body, so it fails with an EOFException, just as in the REST
			// handler.
			assertTrue(results.get(empty) instanceof EOFException);
			assertEquals(404, ((HttpResponseException) results.get(missing)).getStatusCode());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void cacheReturnsTheStoredReplyUnchanged() {
		String reply = "{\"title\":\"Crème brûlée\"}";
		// The second entry differs only in its id, so the lookup must match the whole URL rather
		// than return any stored reply.
		RequestCache.addRequest(mApp, "http://127.0.0.1/item?id=1", reply, false);
		RequestCache.addRequest(mApp, "http://127.0.0.1/item?id=2", "{}", false);
		NetworkRequest request = new NetworkRequest("http://127.0.0.1/");
		request.setLink("item?id=1");
		// The accented characters must come back unchanged from storage.
		assertEquals(reply, RequestCache.getCachedRequest(request, mApp));
	}

	@Test
	public void cacheLookupsLeaveNoFileOpen() {
		RequestCache.addRequest(mApp, "http://127.0.0.1/item?id=1", "{}", false);
		NetworkRequest request = new NetworkRequest("http://127.0.0.1/");
		request.setLink("item?id=1");
		// One lookup before counting, so that anything opened once on first use is already part of
		// the baseline.
		RequestCache.getCachedRequest(request, mApp);
		// The test relies on /proc/self/fd, which Linux provides and in which each entry is one
		// open descriptor of this process.
		File descriptors = new File("/proc/self/fd");
		int open = descriptors.list().length;
		// If each lookup left one file open, 20 lookups would raise the count by 20 and fail the
		// check below.
		for (int i = 0; i < 20; i++) {
			RequestCache.getCachedRequest(request, mApp);
		}
		// Files left open by earlier tests may close meanwhile, never open ones more.
		assertTrue(descriptors.list().length <= open);
	}
}
