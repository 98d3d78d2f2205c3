/*
 * Robolectric tests that send REST requests through the WebServiceFactory singleton to a local
 * HttpServer and collect each outcome in mResults, keyed by request, through one shared listener.
 * The first test queues five requests at once, then checks the parsed Item objects for the
 * successful ones and the exception types for an error status and for an empty body. The second
 * test runs with init given 1 and expects that cancelling the request in flight lets the queued
 * one finish, while the cancelled one never reports.
 */
package framework.androidapp.webservices.rest;

import static framework.androidapp.TestSupport.reply;
import static framework.androidapp.TestSupport.serve;
import static framework.androidapp.TestSupport.url;
import static framework.androidapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import framework.androidapp.TestSupport.Item;

import java.io.EOFException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpResponseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {
	/**
	 * Holds the parsed object on success or the exception on failure, so each test can look up any
	 * request's outcome by its Request instance.
	 */
	private final Map<Request, Object> mResults = new HashMap<Request, Object>();
	private final RequestHandler.RequestHandlerListener mListener = new RequestHandler.RequestHandlerListener() {
		public void onRequestCompleted(Request request, Object object) {
			mResults.put(request, object);
		}

		public void onRequestFailed(Request request, Exception ex) {
			mResults.put(request, ex);
		}
	};

	@Test
	public void parsesTheReplyIntoTheClassAndReportsAnHttpError() throws Exception {
		HttpServer server = serve(exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The query must be exactly "id=7&lang=en", so the link's own query and the added GET
			// parameter have to be joined with "&" in that order; otherwise the item request falls
			// through to the 500 branch.
			if (path.equals("/news") && exchange.getRequestURI().getQuery().equals("id=7&lang=en")) {
				reply(exchange, 200, "application/json", "{\"title\":\"Fudge\",\"count\":3,\"unknown\":true}");
			} else if (path.equals("/missing")) {
				reply(exchange, 404, "application/json", "{\"title\":\"Not found\",\"count\":0}");
			} else if (path.equals("/empty")) {
				reply(exchange, 204, "application/json", "");
			} else if (path.equals("/comment")) {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				// The form body is expected to start with "title=", and decoding it as UTF-8 only
				// gives back "Łódź – 5 €" if the client encoded the non-ASCII characters as UTF-8.
				reply(exchange, 200, "application/json; charset=utf-8", "{\"title\":\"" + URLDecoder.decode(form.substring("title=".length()), "UTF-8") + "\"}");
			} else {
				reply(exchange, 500, "text/html", "<html>Internal error</html>");
			}
		});
		try {
			WebServiceFactory.getInstance().init(RuntimeEnvironment.getApplication(), 10);
			Request item = new Request(url(server, "/"));
			item.setLink("news?id=7");
			item.addGetParameter("lang", "en");
			Request broken = new Request(url(server, "/"));
			// The path "/broken" matches no branch, so this request gets the 500 HTML page.
			broken.setLink("broken?");
			// An error status with a JSON body, and a reply with no body at all.
			Request missing = new Request(url(server, "/"));
			missing.setLink("missing?");
			Request empty = new Request(url(server, "/"));
			empty.setLink("empty?");
			Request comment = new Request(url(server, "/"), Request.HttpMethod.POST);
			comment.setLink("comment");
			comment.addPostParameter("title", "Łódź – 5 €");

			// All five requests are queued before any wait, so they can complete in any order; the
			// map keys keep them apart.
			for (Request request : new Request[] { item, broken, missing, empty, comment }) {
				WebServiceFactory.getInstance().executeRequest(request, mListener, Item.class);
			}
			// Five entries means every request has reported once, success or failure, because each
			// callback writes under its own request key.
			waitUntil(() -> mResults.size() == 5);

			// The reply also carries an "unknown" field, so the request only succeeds if the
			// parser ignores fields that Item lacks.
			assertEquals("Fudge", ((Item) mResults.get(item)).title);
			assertEquals(3, ((Item) mResults.get(item)).count);
			assertEquals(500, ((HttpResponseException) mResults.get(broken)).getStatusCode());
			// A 404 fails even though its body is valid JSON for Item: the error status wins over
			// parsing.
			assertEquals(404, ((HttpResponseException) mResults.get(missing)).getStatusCode());
			// A 204 with no body has nothing to parse and is reported as an EOFException.
			assertTrue(mResults.get(empty) instanceof EOFException);
			assertEquals("Łódź – 5 €", ((Item) mResults.get(comment)).title);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void cancellingARunningRequestStartsTheWaitingOne() throws Exception {
		// arrived opens once the slow server has received the request; release holds back its
		// reply until the test has cancelled it.
		CountDownLatch arrived = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = serve(exchange -> {
			arrived.countDown();
			try {
				// An interrupt is ignored and the reply is sent anyway.
				release.await();
			} catch (InterruptedException e) {
			}
			reply(exchange, 200, "application/json", "{}");
		});
		HttpServer server = serve(exchange -> reply(exchange, 200, "application/json", "{\"title\":\"Nougat\"}"));
		try {
			WebServiceFactory.getInstance().init(RuntimeEnvironment.getApplication(), 1);
			Request running = new Request(url(slow, "/"));
			running.setLink("news?");
			Request waiting = new Request(url(server, "/"));
			waiting.setLink("news?");
			WebServiceFactory.getInstance().executeRequest(running, mListener, Item.class);
			WebServiceFactory.getInstance().executeRequest(waiting, mListener, Item.class);

			// Cancelled once its request is on the way, then its server answers.
			assertTrue(arrived.await(10, TimeUnit.SECONDS));
			// Cancelling after arrival and before the reply means the request is already in flight
			// when it is cancelled.
			running.cancel();
			release.countDown();
			waitUntil(() -> mResults.containsKey(waiting));
			assertEquals("Nougat", ((Item) mResults.get(waiting)).title);
			// The running request has a reply by now but must not have reached either callback.
			assertFalse(mResults.containsKey(running));
		} finally {
			// Counting down again is harmless if it already ran, and it frees the slow handler's
			// thread when an assertion failed before the release.
			release.countDown();
			slow.stop(0);
			server.stop(0);
		}
	}
}
