/*
 * Checks AsyncImageView against a local HTTP server that answers every path with one 200 x 100 PNG
 * and counts the requests. The first test loads a URL, then lays the view out at 50 x 25 and loads
 * it again. The cached copy must come back scaled with no second download. The second test starts
 * eight views on distinct URLs and counts the new AsyncTask threads. A bare activity built before
 * each test supplies the context.
 */
package framework.androidapp.views;

import static framework.androidapp.TestSupport.reply;
import static framework.androidapp.TestSupport.serve;
import static framework.androidapp.TestSupport.url;
import static framework.androidapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpServer;

import framework.androidapp.Utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageViewTest {
	/**
	 * Atomic counters, because the server handler counts on the server's own threads while the
	 * test reads on its thread.
	 */
	private final AtomicInteger mDownloads = new AtomicInteger();
	private final AtomicInteger mLoads = new AtomicInteger();
	/**
	 * Every finished load, from the network or from the cache, bumps the same counter.
	 */
	private final AsyncImageView.OnFinishLoadingListener mListener = loaded -> mLoads.incrementAndGet();
	private HttpServer mServer;
	private Activity mActivity;

	@Before
	public void startServer() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The test draws the image itself, so its 200 px width is known for the check below.
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		mServer = serve(exchange -> {
			mDownloads.incrementAndGet();
			reply(exchange, 200, "image/png", png.toByteArray());
		});
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void loadsOverHttpThenFromTheDiskCacheAtTheViewSize() throws Exception {
		String url = url(mServer, "/picture.png");
		AsyncImageView view = new AsyncImageView(mActivity);
		view.setOnFinishLoadingListener(mListener);

		view.load(url);
		waitUntil(() -> mLoads.get() == 1);
		assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		// The cache file is named after the decimal hash code of the URL, inside the cache image
		// directory.
		assertTrue(new File(FileUtils.getCacheImageDirectory(mActivity), String.valueOf(url.hashCode())).exists());

		// A row bound again loads the same URL into the same view, now laid out at 50 x 25.
		view.layout(0, 0, 50, 25);
		view.load(url);
		waitUntil(() -> mLoads.get() == 2);
		Bitmap cached = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The reload is decoded at the laid-out 50 x 25 size, not at the source's 200 x 100.
		assertEquals(50, cached.getWidth());
		assertEquals(25, cached.getHeight());
		// One request in total proves the second load came from the disk cache.
		assertEquals(1, mDownloads.get());
	}

	@Test
	public void theRowsOfAListShareTheLoadingThreads() throws Exception {
		// Threads alive before the loads are noted so that only threads started by these loads are
		// counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		List<AsyncImageView> rows = new ArrayList<AsyncImageView>();
		for (int i = 0; i < 8; i++) {
			AsyncImageView view = new AsyncImageView(mActivity);
			view.setOnFinishLoadingListener(mListener);
			view.load(url(mServer, "/row" + i + ".png"));
			rows.add(view);
		}
		waitUntil(() -> mLoads.get() == rows.size());
		long started = Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> !before.contains(thread) && thread.getName().startsWith("AsyncTask #")).count();
		// No more than the pool's five core threads, however many views load.
		assertTrue(started + " threads", started <= 5);
	}
}
