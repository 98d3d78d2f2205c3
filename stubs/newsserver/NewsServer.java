/*
 * Stand-in for the app's news server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers what helper/Caller asks for, computed from the data file news.json beside this class
 * (categories, articles with comments, related ids and galleries) and from each request. It serves the
 * article pictures (placeholder images) too. Start it, then point the app at getBaseUrl() with the
 * system property Caller reads.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsServer {
	private static final int PAGE_SIZE = 20;

	private final HttpServer mServer;
	private final List<Map<String, Object>> mCategoryTypes;
	private final List<Map<String, Object>> mArticles;
	private final Map<Integer, Integer> mReads = new HashMap<Integer, Integer>();
	private final long mNow = System.currentTimeMillis() / 1000;
	private final ObjectMapper mMapper = new ObjectMapper();

	@SuppressWarnings("unchecked")
	public NewsServer() throws IOException {
		Map<String, Object> data = mMapper.readValue(NewsServer.class.getResourceAsStream("news.json"), Map.class);
		mCategoryTypes = (List<Map<String, Object>>) data.get("categories");
		mArticles = (List<Map<String, Object>>) data.get("news");
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		});
		mServer.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** How often an article was read through getcontent/object. */
	public synchronized int getReads(int id) {
		Integer reads = mReads.get(id);
		return reads == null ? 0 : reads;
	}

	/** Makes an article the newest, as if published again now: the lists that hold it then start with it. */
	public synchronized void publish(int id) {
		find(String.valueOf(id)).put("hours_ago", 0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/images/")) {
			InputStream in = NewsServer.class.getResourceAsStream(path.substring(1));
			if (in == null) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "image/png", readAll(in));
			}
			return;
		}
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		Object reply;
		if (path.equals("/getcontent/subtree")) {
			reply = subtree(query);
		} else if (path.equals("/getcontent/list") && "categories".equals(query.get("type"))) {
			reply = Collections.singletonMap("categories", mCategoryTypes);
		} else if (path.equals("/getcontent/list") && "mostpopularnews".equals(query.get("type"))) {
			reply = mostPopular("full".equals(query.get("mostpopularnews")));
		} else if (path.equals("/getcontent/object")) {
			reply = object(query.get("id"));
		} else if (path.equals("/contribute/save-with-no-captcha")) {
			reply = saveComment(query);
		} else {
			reply = null;
		}
		if (reply == null) {
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			send(exchange, 200, "application/json; charset=utf-8", mMapper.writeValueAsBytes(reply));
		}
	}

	/** The home subtree newest first, its multimedia part, or a category's subtree: 20 from the offset. */
	private synchronized Object subtree(Map<String, String> query) {
		String parent = query.get("parent");
		boolean multimedia = "multimedia".equals(query.get("news"));
		List<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> article : newestFirst()) {
			if ("homepage".equals(parent) ? (!multimedia || !"text".equals(article.get("format")))
					: ((List<?>) article.get("categories")).contains(toInt(parent))) {
				selected.add(article);
			}
		}
		int offset = query.containsKey("offset") ? Math.min(toInt(query.get("offset")), selected.size()) : 0;
		List<Object> page = new ArrayList<Object>();
		for (Map<String, Object> article : selected.subList(offset, Math.min(offset + PAGE_SIZE, selected.size()))) {
			page.add(toJson(article));
		}
		return Collections.singletonMap("news", page);
	}

	/** Ranked by reads, then newest first: full articles, or their ids as strings. */
	private synchronized Object mostPopular(boolean full) {
		List<Map<String, Object>> ranked = newestFirst();
		Collections.sort(ranked, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return getReads(toInt(b.get("id"))) - getReads(toInt(a.get("id")));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> article : ranked.subList(0, Math.min(10, ranked.size()))) {
			list.add(full ? toJson(article) : String.valueOf(article.get("id")));
		}
		return Collections.singletonMap("most_popular_news", list);
	}

	private synchronized Object object(String id) {
		Map<String, Object> article = find(id);
		if (article == null) {
			return null;
		}
		mReads.put(toInt(id), getReads(toInt(id)) + 1);
		return toJson(article);
	}

	@SuppressWarnings("unchecked")
	private synchronized Object saveComment(Map<String, String> query) {
		Map<String, Object> article = find(query.get("id"));
		if (article == null) {
			return Collections.singletonMap("error", "unknown article");
		}
		for (String field : new String[] { "comment_title", "comment_body", "user_name", "user_email" }) {
			String value = query.get(field);
			if (value == null || value.trim().length() == 0) {
				return Collections.singletonMap("error", "empty " + field);
			}
		}
		List<Map<String, Object>> comments = (List<Map<String, Object>>) article.get("comments");
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("id", toInt(article.get("id")) * 1000 + comments.size() + 1);
		comment.put("user_name", query.get("user_name"));
		comment.put("title", query.get("comment_title"));
		comment.put("body", query.get("comment_body"));
		comment.put("hours_ago", 0);
		comments.add(comment);
		return Collections.singletonMap("comment", "registered");
	}

	private Map<String, Object> find(String id) {
		for (Map<String, Object> article : mArticles) {
			if (String.valueOf(article.get("id")).equals(id)) {
				return article;
			}
		}
		return null;
	}

	private List<Map<String, Object>> newestFirst() {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(mArticles);
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return toInt(a.get("hours_ago")) - toInt(b.get("hours_ago"));
			}
		});
		return sorted;
	}

	/** An article as the app's model reads it: dates from its age, picture and media links on this server. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> toJson(Map<String, Object> article) {
		Map<String, Object> json = new LinkedHashMap<String, Object>(article);
		int date = (int) (mNow - 3600L * toInt(json.remove("hours_ago")));
		json.put("publication_date", date);
		json.put("modification_date", date);
		json.put("url", getBaseUrl() + "getcontent/object?&id=" + json.get("id"));
		json.put("image", link(json.get("image")));
		json.put("file", link(json.get("file")));
		List<Object> gallery = new ArrayList<Object>();
		for (Map<String, Object> item : (List<Map<String, Object>>) article.get("related_gallery")) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(item);
			copy.put("image", link(item.get("image")));
			gallery.add(copy);
		}
		json.put("related_gallery", gallery);
		List<Object> comments = new ArrayList<Object>();
		for (Map<String, Object> item : (List<Map<String, Object>>) article.get("comments")) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(item);
			copy.put("publication_date", (int) (mNow - 3600L * toInt(copy.remove("hours_ago"))));
			comments.add(copy);
		}
		json.put("comments", comments);
		return json;
	}

	private Object link(Object path) {
		return path == null ? null : getBaseUrl() + path;
	}

	private static int toInt(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
	}

	/** The app's links open the query with "?&" and only the comment values are encoded. */
	private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
