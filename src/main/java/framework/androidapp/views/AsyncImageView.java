/*
 * Displays an image fetched by URL. load shows a placeholder, cancels a running fetch for a
 * different URL, and starts an ImageDowloader task on a shared thread pool. The task tries the
 * default image cache first; otherwise it downloads over HTTP and caches the result. Back on the
 * UI thread it sets the bitmap only if it is still the task referenced from the view's tag. The
 * tag holds a Referencer that points weakly at the task, and the task reaches the view through a
 * weak reference. The executor, its queue and the log switch are static and shared by all
 * instances.
 */
package framework.androidapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import framework.androidapp.Constants;
import framework.androidapp.Log.JLogger;
import framework.androidapp.cache.CacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Cached image view for images downloaded asynchronously. It extends an
 * ImageView but some additional methods has been added to load the content
 * asynchronously. Normally an URL which refers to an image is required.
 * 
 * The load requests are executed in a bounded thread pool; requests beyond
 * its capacity are rejected.
 * 
 * They has setLogEnable(true/false) method to show/hide log messages.
 */
public class AsyncImageView extends ImageView {

	/**
	 * Pool sizing works with the 10-slot queue: tasks 1 to 5 start threads, 6 to 15 wait in the
	 * queue, 16 to 138 add threads up to 128, and a 139th concurrent request is rejected.
	 */
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	/**
	 * Idle threads above the core five end after 1 second; the unit is set in
	 * getThreadPoolExecutor.
	 */
	private static final int KEEP_ALIVE = 1;
	
	private static final String TAG ="AsyncImageView";
	private static final int TRANSITION_DURATION = 300;

	/**
	 * Static, so every AsyncImageView shares the one executor and its 10 queue slots.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
			10);
	/**
	 * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on; the atomic counter keeps the
	 * numbers distinct when threads are created concurrently.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * Created on first use by getThreadPoolExecutor and then reused by every instance.
	 */
	private static ThreadPoolExecutor sPoolExecutor;
	/**
	 * Gates every debug and warning log in this class, including those from the download tasks.
	 */
	private static boolean sLogEnabled = false;

	/**
	 * Interface to be implemented for obtaining a callback when the image is load
	 */
	public interface OnFinishLoadingListener {
		void onFinishLoading(String url);
	}

	/**
	 * Held weakly, so a listener with no other strong reference can be collected and then is never
	 * called. Each load copies this reference into its task, so the listener must be set before
	 * load.
	 */
	private WeakReference<OnFinishLoadingListener> mWeakReferenceOnFinishLoadingListener;

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context) {
		super(context);
	}

	/**
	 * Null when no listener was set or when it has been collected.
	 */
	public OnFinishLoadingListener getOnFinishLoadingListener() {
		return mWeakReferenceOnFinishLoadingListener == null ? null : mWeakReferenceOnFinishLoadingListener.get();
	}

	public void setOnFinishLoadingListener(
			OnFinishLoadingListener onFinishLoadingListener) {
		mWeakReferenceOnFinishLoadingListener = new WeakReference<OnFinishLoadingListener>(onFinishLoadingListener);
	}

	/**
	 * The overloads all delegate to the four-argument load. Placeholder 0 means a plain white
	 * drawable, and a null scale type leaves the current one unchanged.
	 */
	public void load(String url) {
		load(url, 0, false, null);
	}

	public void load(String url, int placeHolderId) {
		load(url, placeHolderId, false, null);		
	}
	
	public void load(String url, int placeHolderId, ScaleType scaleType) {
		load(url, placeHolderId, false, scaleType);
	}	

	public void load(String url, int placeHolderId, boolean forceLoadFromUrl) {
		load(url, placeHolderId, forceLoadFromUrl, null);
	}
	
	/**
	 * Does nothing when an unfinished task for the same URL is already in the tag, so repeated
	 * calls for one URL do not restart the fetch.
	 */
	public void load(String url, int placeHolderId, boolean forceLoadFromUrl, ScaleType scaleType) {		
		if (cancelPotentialDownload(url, this)) {
			ImageDowloader bitmapDownloader = new ImageDowloader(this, scaleType, mWeakReferenceOnFinishLoadingListener);
			Referencer referencer = new Referencer(bitmapDownloader);
			// The tag now holds this load's Referencer. getImageDownloaderTask casts the tag to
			// Referencer, so another object stored there would throw ClassCastException on the
			// next load or result.
			setTag(referencer);
			
			// Sets the placeholder
			if (placeHolderId == 0) {
				setImageDrawable(new ColorDrawable(Color.WHITE));
			} else {
				this.setImageResource(placeHolderId);
			}
			
			try {
				// From Honeycomb on, the task runs on the shared pool; earlier releases use
				// AsyncTask's default execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        bitmapDownloader.executeOnExecutor(getThreadPoolExecutor(), new String[] {url});
				}else{
					bitmapDownloader.execute(new String[] { url });
				}     
			} catch (RejectedExecutionException e) {
				// A rejected request leaves the placeholder shown and a task that never runs in
				// the tag; the rejection is logged only when logging is enabled.
				if(sLogEnabled) JLogger.d(Constants.ANGULAR_TAG, "AsyncImageView - Download rejected. Reached the maximum pool size.");
			}


		}
	}

	/**
	 * Builds the executor from the constants above and the static queue on the first call; later
	 * calls return the same instance.
	 */
	public ThreadPoolExecutor getThreadPoolExecutor() {
		if (sPoolExecutor != null) {
			return sPoolExecutor;
		}
		sPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue,
				sThreadFactory);
		return sPoolExecutor;
	}

	/**
	 * Returns true when a new load should start: there is no task in the tag, the task has
	 * finished, or it was fetching another URL. In that last case the old task is cancelled with
	 * interruption.
	 */
	private static boolean cancelPotentialDownload(String url,
			ImageView imageView) {
		boolean changeBitmap = true;
		ImageDowloader bitmapDownloaderTask = getImageDownloaderTask(imageView);

		if (bitmapDownloaderTask != null && bitmapDownloaderTask.getStatus() != AsyncTask.Status.FINISHED) {
			// mUrl is assigned only when doInBackground starts, so a task still waiting in the
			// queue reads null here and is cancelled even when its URL matches.
			String bitmapUrl = bitmapDownloaderTask.mUrl;
			// If the bitmap assigned to this task has a different url than the
			// url we're about to load, cancel the old task.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				changeBitmap = false;
			}
		}

		return changeBitmap;
	}

	/**
	 * Null when the view is null, has no tag, or the task has already been garbage collected.
	 */
	private static ImageDowloader getImageDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Referencer referencer = (Referencer) imageView.getTag();
			if (referencer != null) {
				return referencer.getImageDownloaderTask();
			}
		}
		return null;
	}

	static class Referencer {

		private WeakReference<ImageDowloader> bitmapDownloaderTaskReference;

		public Referencer(ImageDowloader imageDownloader) {
			bitmapDownloaderTaskReference = new WeakReference<ImageDowloader>(
					imageDownloader);
		}

		public ImageDowloader getImageDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * One instance per load call. The background step returns a cached or downloaded bitmap, and
	 * the post-execute step applies it to the view.
	 */
	public class ImageDowloader extends AsyncTask<String, Bitmap, Bitmap> {
		private WeakReference<ImageView> mWeakRefOnImageView;
		private String mUrl;
		private ScaleType mScaleType;
		private WeakReference<OnFinishLoadingListener> mWeakReferenceOnFinishLoadingListener;
		/**
		 * Set by download, so store writes only bitmaps fetched from the network, never ones just
		 * read from the cache.
		 */
		private boolean mIsDownloaded = false;

		public ImageDowloader(ImageView imageView, ScaleType scaleType,
				WeakReference<OnFinishLoadingListener> weakReferenceOnFinishLoadingListener) {
			mWeakRefOnImageView = new WeakReference<ImageView>(imageView);
			mScaleType = scaleType;
			mWeakReferenceOnFinishLoadingListener = weakReferenceOnFinishLoadingListener;
		}

		/**
		 * Only the first URL argument is used.
		 */
		protected Bitmap doInBackground(String... params) {
			mUrl = params[0];

			Bitmap bitmap = checkIfIsInCache();
			
			if (bitmap != null) {
				if(sLogEnabled) JLogger.d(Constants.ANGULAR_TAG, "AsyncImageView - Image with url " + mUrl
						+ " has been tooken from cache");
			} else {
				if(sLogEnabled) JLogger.d(Constants.ANGULAR_TAG, "AsyncImageView - Image with url " + mUrl
						+ " has been downloaded");
				
				bitmap = download();
				store(bitmap);
			}
			return bitmap;
		}

		private Bitmap checkIfIsInCache() {
			ImageView imageView = mWeakRefOnImageView.get();

			Bitmap bitmap;
			// The key is the decimal string of the URL's hashCode, the same key store uses, so two
			// URLs with equal hash codes share one entry.
			String key = String.valueOf(mUrl.hashCode());
			
			// AsyncImageView's image will be resized depending on the image view size.			
			int height = imageView.getHeight();
			int width = imageView.getWidth();

			if(sLogEnabled) JLogger.d(Constants.ANGULAR_TAG, "height: " + height + ", width: " + width);	
			
			// Width and height are 0 before the view is laid out, and then the unsized extract is
			// used. Otherwise the cache is asked for an image sized to the view, for example 200
			// high by 300 wide.
			if (height != 0 && width != 0) {			
				bitmap = CacheManager.getDefaultImageCache(imageView.getContext()).extract(
						key, height, width);
			} else {
				bitmap = CacheManager.getDefaultImageCache(imageView.getContext()).extract(
						key);
			}
			
			return bitmap;
		}

		/**
		 * Returns null when the request throws or gives no entity; failures are logged only when
		 * logging is enabled.
		 */
		private Bitmap download() {
			mIsDownloaded = true;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(mUrl);
			HttpEntity entity = null;

			try {
				HttpResponse response = httpClient.execute(httpget);
				entity = response.getEntity();
			} catch (ClientProtocolException exception) {
				if(sLogEnabled) JLogger.w(TAG, exception.toString());
			} catch (IOException exception){
				if(sLogEnabled) JLogger.w(TAG, exception.toString());
			}
			
			InputStream inputStream = null;
			Bitmap bitmap = null;
			if (entity != null) {
				try {
					inputStream = entity.getContent();
				} catch (IllegalStateException exception){
					if(sLogEnabled) JLogger.w(TAG, exception.toString());
				} catch (IOException exception){
					if(sLogEnabled) JLogger.w(TAG, exception.toString());
				}
				bitmap = BitmapFactory.decodeStream(inputStream);
			}
			return bitmap;
		}

		public void store(Bitmap bitmap) {			
			if (bitmap != null && mIsDownloaded) {
				String key = String.valueOf(mUrl.hashCode());
				CacheManager.getDefaultImageCache(getContext()).put(key, bitmap);
			}
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			ImageView imageView = mWeakRefOnImageView.get();
			// Reads the task now referenced from the view's tag; if the view was collected, this
			// is null and nothing is applied.
			ImageDowloader bitmapDownloaderTask = getImageDownloaderTask(imageView);
			
			// Applies the result only if this task is still the latest one for the view: a newer
			// load replaces the tag, so stale results are dropped. A null bitmap leaves the
			// placeholder in place and skips the callback.
			if (equals(bitmapDownloaderTask)) {			
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					if (mWeakReferenceOnFinishLoadingListener != null) {
						OnFinishLoadingListener onFinishLoadingListener = mWeakReferenceOnFinishLoadingListener.get();
						if (onFinishLoadingListener != null) {
							onFinishLoadingListener.onFinishLoading(mUrl);
						}
					}
					
					// The scale type is applied after the bitmap, and only when a bitmap arrived.
					if (mScaleType != null) {
						imageView.setScaleType(mScaleType);
					}
				}
			}
		}
	}
	
	/**
	 * Static, so it switches logging for all instances and their running tasks at once.
	 */
	public static void setLogEnabled(boolean enabled){
		sLogEnabled = enabled;
	}
}
