/*
 * Robolectric tests of the SDK's common helpers. JsonArchive must keep typed values across new
 * instances, on internal or external storage as SdkConfig selects. JsonMapper must read back what
 * it writes for Bundles, Intents, Patterns and Carts. WebViewCompat.getRequest must load a GET URL
 * with each parameter encoded.
 */
package com.ad4screen.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ad4screen.sdk.SdkTestSupport;
import com.ad4screen.sdk.analytics.Cart;
import com.ad4screen.sdk.common.compat.CompatSelector;
import com.ad4screen.sdk.common.persistence.JsonArchive;
import com.ad4screen.sdk.common.persistence.JsonMapper;
import com.ad4screen.sdk.config.SdkConfig;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CommonTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		// Resets the singletons, so the useExternalStorage flag set by one test does not carry
		// into another.
		SdkTestSupport.reset();
	}

	/**
	 * Each read comes from a new JsonArchive of the same name, so the values must have reached
	 * storage and not just one instance's memory. The removal is checked the same way.
	 */
	private void putGetRemoveAcrossReload()
	{
		new JsonArchive(context, "archive").put("token", "abc").put("count", 3).put("when", 12L).put("enabled", false);
		JsonArchive archive = new JsonArchive(context, "archive");
		assertEquals("abc", archive.getString("token", null));
		assertEquals(3, archive.getInt("count", 0));
		assertEquals(12L, archive.getLong("when", 0L));
		assertFalse(archive.getBoolean("enabled", true));
		archive.remove("token");
		assertNull(new JsonArchive(context, "archive").getString("token", null));
	}

	@Test
	public void archiveKeepsValuesOnInternalStorage()
	{
		putGetRemoveAcrossReload();
		// The archive file carries the archive's name and lies in the internal files directory by
		// default.
		assertTrue(new File(context.getFilesDir(), "archive").exists());
	}

	@Test
	public void archiveKeepsValuesOnExternalStorage()
	{
		SdkConfig.getInstance(context).useExternalStorage = true;
		putGetRemoveAcrossReload();
		assertTrue(new File(context.getExternalFilesDir(null), "archive").exists());
		// With the flag on, the file lies in the external files directory only.
		assertFalse(new File(context.getFilesDir(), "archive").exists());
	}

	@Test
	public void mapperWritesAndReadsBundlesIntentsPatternsAndCarts() throws Exception
	{
		JsonMapper mapper = JsonMapper.getInstance();
		Bundle inner = new Bundle();
		inner.putBoolean("on", true);
		Bundle bundle = new Bundle();
		bundle.putString("id", "42");
		bundle.putDouble("price", 2.5);
		bundle.putBundle("inner", inner);
		// The nested Bundle and the typed values survive the round trip.
		Bundle read = mapper.readValue(Bundle.class, mapper.toJson(bundle));
		assertEquals("42", read.getString("id"));
		assertEquals(2.5, read.getDouble("price"), 0);
		assertTrue(read.getBundle("inner").getBoolean("on"));

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/a")).putExtra("id", "7");
		Intent readIntent = mapper.readValue(Intent.class, mapper.toJson(intent));
		assertEquals("http://example.org/a", readIntent.getDataString());
		assertEquals("7", readIntent.getStringExtra("id"));
		// an Intent without extras is written with "extras": null and still reads back
		assertEquals(Intent.ACTION_MAIN, mapper.readValue(Intent.class, mapper.toJson(new Intent(Intent.ACTION_MAIN))).getAction());

		assertTrue(mapper.readValue(Pattern.class, mapper.toJson(Pattern.compile("en.*"))).matcher("en-GB").matches());

		// A plain ObjectMapper reads the Cart's JSON flat: the item's fields sit next to cartId,
		// with the price as a double and the quantity as an integer.
		Map<?, ?> cart = new ObjectMapper().readValue(mapper.toJson(new Cart("c1", new Cart.Item("a1", "Toffee", "sweets", "EUR", 2.5, 3))), Map.class);
		assertEquals("c1", cart.get("cartId"));
		assertEquals("Toffee", cart.get("label"));
		assertEquals(2.5, cart.get("price"));
		assertEquals(3, cart.get("quantity"));
	}

	@Test
	public void getRequestEncodesEveryParameter()
	{
		WebView webView = new WebView(context);
		CompatSelector.WebViewCompat.getRequest(webView, "http://example.org/t", new NameValuePair("a b", "c&d"), new NameValuePair("e", "f g"));
		// Each name and value is form-encoded and the pairs are joined by & after a "?". For
		// example, "a b"="c&d" becomes a+b=c%26d, and "e"="f g" becomes e=f+g.
		assertEquals("http://example.org/t?a+b=c%26d&e=f+g", Shadows.shadowOf(webView).getLastLoadedUrl());
	}
}
