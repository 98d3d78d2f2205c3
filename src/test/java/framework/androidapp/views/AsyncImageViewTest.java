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
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageViewTest {

	@Test
	public void loadsOverHttpThenFromTheDiskCacheAtTheViewSize() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AtomicInteger downloads = new AtomicInteger();
		HttpServer server = serve(exchange -> {
			downloads.incrementAndGet();
			reply(exchange, 200, "image/png", png.toByteArray());
		});
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			String url = url(server, "/picture.png");
			AtomicInteger loads = new AtomicInteger();
			AsyncImageView.OnFinishLoadingListener listener = loaded -> loads.incrementAndGet();
			AsyncImageView view = new AsyncImageView(activity);
			view.setOnFinishLoadingListener(listener);

			view.load(url);
			waitUntil(() -> loads.get() == 1);
			assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
			assertTrue(new File(FileUtils.getCacheImageDirectory(activity), String.valueOf(url.hashCode())).exists());

			// A row bound again loads the same URL into the same view, now laid out at 50 x 25.
			view.layout(0, 0, 50, 25);
			view.load(url);
			waitUntil(() -> loads.get() == 2);
			Bitmap cached = ((BitmapDrawable) view.getDrawable()).getBitmap();
			assertEquals(50, cached.getWidth());
			assertEquals(25, cached.getHeight());
			assertEquals(1, downloads.get());
		} finally {
			server.stop(0);
		}
	}
}
