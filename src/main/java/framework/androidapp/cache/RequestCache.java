/*
 * Keeps fetched responses in one private app file as a JSON array of NetworkRequestResult entries
 * holding the URL, the response text and the time saved. addRequest reads and parses the whole
 * file, appends one entry and rewrites the file; getCachedRequest parses it again and returns the
 * text saved for a matching URL. Entries are never removed, so repeated saves for one URL
 * accumulate and the latest one wins on lookup.
 */
package framework.androidapp.cache;

import android.content.Context;

import framework.androidapp.Constants;
import framework.androidapp.Log.JLogger;
import framework.androidapp.webservices.rest2.NetworkRequest;
import framework.androidapp.webservices.rest2.NetworkRequestResult;

import java.io.File;
import java.io.InputStreamReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class RequestCache {

	private static final String TAG = "RequestCache";
	private static final String FILENAME = "request.json";

	/**
	 * Returns null when the file does not exist; on a read error it returns whatever was read so
	 * far, possibly empty. Characters are decoded as UTF-8 and appended one at a time.
	 */
	private static String read(final Context context) {
		String content;
		File aFile = context.getFileStreamPath(FILENAME);
		final StringBuffer fileContent = new StringBuffer("");
		// check existence
		if (aFile.exists()) {
			try (InputStreamReader fIn = new InputStreamReader(context.openFileInput(FILENAME), "UTF-8")) {
				int ch;
				while ((ch = fIn.read()) != -1)
					fileContent.append((char) ch);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				JLogger.w(TAG, e);
			}

			content = new String(fileContent);
		} else
			content = null;
		return content;
	}

	public static String getCachedRequest(final NetworkRequest request,
			final Context context) {
		final String cachedContent = read(context);
		final ObjectMapper mapper = new ObjectMapper();
		String result = null;
		final NetworkRequestResult[] requestResults;
		if (cachedContent != null) {
			try {
				// Any failure, from parsing to an entry without a URL, is logged and leaves the
				// result null.
				requestResults = mapper.readValue(cachedContent,
						NetworkRequestResult[].class);
				// The loop does not stop at the first match, so the last stored entry for the URL,
				// which is the newest, is returned.
				for (NetworkRequestResult networkRequestResult : requestResults) {
					if (networkRequestResult.getUrl()
							.equals(request.getUrl()))
						result = networkRequestResult.getJson();
				}

			} catch (Exception e) {
				JLogger.w(TAG, e);
			}

		}
		return result;
	}

	/**
	 * Appends even when the URL is already stored; failures are logged only when isLogEnabled is
	 * true and are never rethrown.
	 */
	public static void addRequest(final Context context, final String url,
			final String requestResult, final boolean isLogEnabled) {
		final String cachedContent = read(context);
		final ObjectMapper mapper = new ObjectMapper();
		final NetworkRequestResult[] requestResults;
		List<NetworkRequestResult> newList;
		try {
			newList = new ArrayList<NetworkRequestResult>();
			// An empty file counts as no entries, and so does one that no longer parses (a write
			// cut short), which this write then replaces.
			if (cachedContent != null && cachedContent.length() > 0) {
				try {
					requestResults = mapper.readValue(cachedContent,
							NetworkRequestResult[].class);
					for (NetworkRequestResult networkRequestResult : requestResults) {
						newList.add(networkRequestResult);
					}
				} catch (JsonProcessingException e) {
					if (isLogEnabled)
						JLogger.w(Constants.ANGULAR_TAG, e);
				}
			}

			// The save time comes from the system clock in milliseconds.
			final NetworkRequestResult networkRequestResult = new NetworkRequestResult(
					url, requestResult, System.currentTimeMillis());
			newList.add(networkRequestResult);

			mapper.configure(
					DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY,
					true);
			final String newContent = mapper.writeValueAsString(newList);
			// MODE_PRIVATE replaces the file's content with the full rewritten array, readable
			// only by this app.
			try (FileOutputStream out = context.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {
				out.write(newContent.getBytes("UTF-8"));
			}
		} catch (JsonParseException e) {
			if (isLogEnabled)
				JLogger.w(Constants.ANGULAR_TAG, e);
		} catch (JsonMappingException e) {
			if (isLogEnabled)
				JLogger.w(Constants.ANGULAR_TAG, e);
		} catch (IOException e) {
			if (isLogEnabled)
				JLogger.w(Constants.ANGULAR_TAG, e);
		}

	}
}
