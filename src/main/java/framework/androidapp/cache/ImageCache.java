package framework.androidapp.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;

import framework.androidapp.Log.JLogger;
import framework.androidapp.Utils.BitmapUtils;
import framework.androidapp.Utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

/**
 * Image cache class handle the caching service of ImageCache. This service
 * store bitmaps on app's internal disk and watch the cache duration. We return
 * a {@code null} bitmap when caches doesn't hit (i.e : bitmap does not exist in
 * disk or bitmap cache time expire).
 * 
 */
public class ImageCache {
	/** Logging*/
	private static final String TAG = "ImageCache";
	/**
	 * Any negative duration disables expiry, not only this value.
	 */
	public static final long INFINITE = -1;
	/** default cache duration : 1 week*/
	public static final long DEFAULT_CACHE_DURATION = DateUtils.WEEK_IN_MILLIS;
	/**
	 * Maximum age in milliseconds; the default is 7 × 24 × 3600 × 1000 = 604800000, one week.
	 */
	private long mCacheDuration;
	/** internal objects : {@link Context} */
	private Context mContext;

	/**
	 * Constructor instantiate a new image cache with a maximum duration
	 * {@code DEFAULT_CACHE_DURATION }
	 * 
	 */
	public ImageCache(Context context) {
		this(context,DEFAULT_CACHE_DURATION);
	}
	
	/**
	 * Constructor instantiate a new image cache with the given maximum
	 * duration. A negative duration means the cache never expires.
	 * 
	 */
	public ImageCache(Context context, long cacheDuration) {
		this.mCacheDuration = cacheDuration;
		this.mContext = context;
	}

	/**
	 * Put a bitmap for the given {@code key} associate. If there was already
	 * data for the given {@code key}, it will be replace by data passed in
	 * parameter.
	 * 
	 * @param key
	 *            the {@code key} of the {@code Bitmap} to put
	 * @param bitmap
	 *            the {@code Bitmap}.
	 */
	public void put(String key, Bitmap bitmap) {
		put(key, bitmap, false);
	}

	/**
	 * Put a bitmap for the given {@code key} associate. If there was already
	 * data for the given {@code key}, it will be replace by data passed in
	 * parameter.
	 * 
	 * @param key
	 *            the {@code key} of the {@code Bitmap} to put
	 * @param bitmap
	 *            the {@code Bitmap}.
	 * @param recycle
	 *            {@code true} to recycle the {@code Bitmap}. This parameter is not to be set if {@code bitmap} is used somewhere else.
	 */
	public void put(String key, Bitmap bitmap, boolean recycle) {
		// The key is used as is for the file name under the cache image directory.
		File storageFile = new File(FileUtils.getCacheImageDirectory(mContext),
				key);
		FileUtils.createFileIfNeeded(storageFile);
		// Rewriting the file updates its modification time, which restarts the expiry clock for
		// this key.
		FileUtils.writeBytes(bitmapToByteArray(bitmap), storageFile);
		// Recycled only after the bytes are written, since compress needs the bitmap.
		if (recycle)
			bitmap.recycle();
	}

	/**
	 * Extract a {@code Bitmap} from the cache for the given {@code key}.
	 * 
	 * @param key
	 *            the {@code Bitmap} key. A key is actually a
	 *            {@code relative path from the cache image directory}
	 * @param requiredHeight
	 *            the height to re-size the cached image in, 0 to keep it
	 * @param requiredWidth
	 *            the width to re-size the cached image in, 0 to keep it
	 */
	public Bitmap extract(String key, int requiredHeight, int requiredWidth) {
		File storageFile = new File(FileUtils.getCacheImageDirectory(mContext),
				key);
		Bitmap bitmap = null;
		// Expired files are not deleted here; they are only ignored until overwritten or deleted.
		if (!storageFile.exists() || hasExceededCacheDuration(storageFile)) {
			if (CacheManager.areLogsEnabled())
				JLogger.d(TAG,
						"Can not extract bitmap from cache : bitmap does not exist or is too old for cache duration.");
		} else {
			byte[] cachedData = FileUtils.readBytes(storageFile);
			// Resizing needs both dimensions; if either is 0, the image is decoded at full size.
			if (requiredHeight != 0 && requiredWidth != 0

			)
				bitmap = BitmapUtils.decodeByteArray(cachedData, requiredHeight,
						requiredWidth);
			else
				bitmap = BitmapUtils.decodeByteArray(cachedData);
		}
		return bitmap;
	}

	/**
	 * confer
	 * {@code public Bitmap extract(String key, int requiredHeight, int requiredWidth)}
	 */
	public Bitmap extract(String key) {
		return extract(key, 0, 0);
	}

	/**
	 * This method will delete the file associated to given {@code key}.
	 * 
	 * @param key
	 *            the associated {@link String} key to delete.
	 */
	public void delete(String key) {
		// Deleting a key with no file does nothing.
		final File file = getFile(key);
		if (file.exists())
			file.delete();
	}

	/**
	 * Get the {@link File} object of the given {@code key}.
	 * 
	 * @param key
	 *            : the file associated key.
	 * 
	 */
	public File getFile(String key) {
		return new File(
				FileUtils.getCacheImageDirectory(mContext), key);
	}

	/**
	 * Use this method to transform a {@code bitmap} into {@code byte[]} using
	 * PNG compress {format}.
	 */
	private byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 80 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
		return stream.toByteArray();
	}

	/**
	 * Check if a cache has exceed the defined cache duration.
	 * 
	 * @param file
	 *            : the cache file to check.
	 */
	private boolean hasExceededCacheDuration(File file) {
		// Age is measured from the file's last modification. With a duration of 1000, a file 1000
		// ms old already counts as expired.
		if (mCacheDuration < 0)
			return false;
		Calendar cal = Calendar.getInstance();
		long diff = cal.getTimeInMillis() - file.lastModified();
		if (diff < mCacheDuration)
			return false;
		else
			return true;
	}
}
