/*
 * Checks that a launch intent carrying a push payload with an article id goes through the splash,
 * which finishes, to that article's detail screen. The first push fetches the article from the
 * server with one read and stores it. The second push opens it from the database without another
 * read.
 */
package com.fensaro.confectionerynews.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fensaro.confectionerynews.AppTestSupport;
import com.fensaro.confectionerynews.R;
import com.fensaro.confectionerynews.helper.DatabaseManager;

import org.junit.Test;

public class SplashScreenActivityTest extends AppTestSupport.AppTest {

	@Test
	public void aPushWithAnArticleIdOpensThatArticleFetchedFromTheServerWhenItIsNotStored() throws Exception {
		Activity detail = openPush("24");
		// getReads counts the server's reads of article 24, and the count must still be 1 after
		// the second push.
		assertEquals(1, mServer.getReads(24));
		assertEquals("Gallery: the world's largest chocolate fair", ((TextView) detail.findViewById(R.id.news_headline_textview)).getText().toString());
		assertEquals(24, DatabaseManager.getInstance().getNewsWithId(24).getId());

		// stored since: the next push of it opens it with no request
		openPush("24");
		assertEquals(1, mServer.getReads(24));
	}

	private static Activity openPush(String article) throws Exception {
		Bundle payload = new Bundle();
		payload.putString("id", article);
		// The article id sits in a Bundle nested under the push SDK's payload extra key on the
		// launcher intent.
		Intent push = AppTestSupport.launcherIntent().putExtra("com.ad4screen.sdk.extra.GCM_PAYLOAD", payload);
		Activity splash = AppTestSupport.launch(push);
		Activity detail = AppTestSupport.follow();
		assertTrue(detail instanceof DetailNewsActivity);
		assertTrue(splash.isFinishing());
		return detail;
	}
}
