package framework.androidapp.cache;

import android.content.Context;

import framework.androidapp.Log.JLogger;

import java.util.HashMap;

/**
 * This manager handle All Cache we need for this application. It could create
 * {@code ImageCache} (that is, current providing type of cache) or return a
 * created type (if associated key).
 */
public class CacheManager {
	/** Logger tag */
	private static final String TAG = "CacheManager";
	private final static String DEFAULT_IMAGE_CACHE_KEY = "framework.android.default_image_cache_key";
	/**
	 * Logging is off until enableLogs(true). Like the cache map, this state is static, so it lives
	 * as long as the process and is shared by every caller.
	 */
	private static boolean mIslogEnabled = false;
	/**
	 * Each cache is index by a {@code String} constant defined by application
	 * {@code DEFAULT_IMAGE_CACHE_KEY} is back by a default instance of
	 * {@code ImageCache}
	 */
	private static HashMap<String, ImageCache> mImageCacheMap = new HashMap<String, ImageCache>();

	/**
	 * Return the default instance of {@code ImageCache}. If not created
	 * (instance actually exists in the Map), it will be created by the
	 * {@code context} and added to the Map.
	 * 
	 * @param context
	 * @return {@link ImageCache} the default instance.
	 */
	public static ImageCache getDefaultImageCache(Context context) {
		// Created once with the first caller's context. Later calls return that instance and
		// ignore their context.
		if (getCache(DEFAULT_IMAGE_CACHE_KEY) == null) {
			mImageCacheMap.put(DEFAULT_IMAGE_CACHE_KEY, new ImageCache(
					context));
		}
		return mImageCacheMap.get(DEFAULT_IMAGE_CACHE_KEY);
	}

	/**
	 * Return a {@link ImageCache} object from associated {@code cache_key} (if
	 * exist)
	 * 
	 * @param cache_key
	 *            The cache KEY associated with {@link ImageCache} to retrieve
	 * @return the corresponding {@link ImageCache}, {@code null} if no cache
	 *         exists for the given key.
	 */
	public static ImageCache getCache(String cache_key) {
		ImageCache cache = mImageCacheMap.get(cache_key);
		if (cache == null) {
			if (mIslogEnabled)
				JLogger.d(TAG, "no cache match the given key.");
		}
		return cache;
	}

	/**
	 * This method allow user to add his {@link ImageCache} to this manager. If
	 * the given cache_key is already used in this manager, the
	 * {@link ImageCache} passed in argument ins't set to this manager.
	 * 
	 * @param cache_key
	 *            The KEY to associate for the new {@link ImageCache}.
	 * 
	 * @param new_cache
	 *            The {@link ImageCache} to register for the given {@code KEY}.
	 */
	public static void addCache(String cache_key, ImageCache new_cache) {
		// The first registration for a key wins, and the default key is reserved. A null key fails
		// at equals unless the map already holds a null key.
		if (mImageCacheMap.containsKey(cache_key)
				|| cache_key.equals(DEFAULT_IMAGE_CACHE_KEY)) {
			if (mIslogEnabled)
				JLogger.d(TAG, "The map already contains a value with this key.");
		} else
			mImageCacheMap.put(cache_key, new_cache);

	}
	public static void enableLogs(boolean isLogsEnabled) {
		mIslogEnabled = isLogsEnabled;
	}
	public static boolean areLogsEnabled() {
		return mIslogEnabled;
	}
}
