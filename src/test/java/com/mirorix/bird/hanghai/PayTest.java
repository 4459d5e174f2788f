/*
 * Robolectric tests for the Pay screen: each test launches it with a url extra, then calls the
 * WebView's installed client callbacks directly and checks the loading dialog, WebView destruction
 * and whether the activity finishes. The fields are refilled by startPay, so each launch gives
 * fresh instances.
 */
package com.mirorix.bird.hanghai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private static final String PAGE = "https://shop.test/api/pay/start?order=7";
	private Pay pay;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void startPay() {
		Intent intent = new Intent().putExtra("url", PAGE);
		// setup() runs the activity through its start-up lifecycle, so the page load and client
		// registration have already happened.
		pay = Robolectric.buildActivity(Pay.class, intent).setup().get();
		webView = pay.findViewById(R.id.wv);
		// Tests fire this client's callbacks by hand instead of loading real pages.
		client = shadowOf(webView).getWebViewClient();
	}

	private ProgressDialog spinner() {
		// Returns null if no dialog has been shown yet.
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void opensThePaymentPage() {
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		WebSettings settings = webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, settings.getCacheMode());
	}

	@Test
	public void spinnerShowsWhileAPageLoads() {
		// Finishing a load before any start must not create a dialog.
		client.onPageFinished(webView, PAGE);
		assertNull(spinner());
		client.onPageStarted(webView, PAGE, null);
		assertTrue(spinner().isShowing());
		assertEquals("Loading...", shadowOf(spinner()).getMessage());
		client.onPageFinished(webView, PAGE);
		assertFalse(spinner().isShowing());
		assertFalse(pay.isFinishing());
	}

	@Test
	public void paymentReturnClosesTheScreen() {
		for (String url : new String[] { "https://shop.test/api/pay/reurl?ok=1",
				"file:///android_asset/done.html" }) {
			// Relaunches on each pass so a finished activity from the previous url does not leak
			// into the next check.
			startPay();
			client.onPageStarted(webView, url, null);
			client.onPageFinished(webView, url);
			assertFalse(spinner().isShowing());
			assertTrue(shadowOf(webView).wasDestroyCalled());
			assertTrue(pay.isFinishing());
		}
	}

	@Test
	public void linkToThePaymentHostClosesTheScreen() {
		// A same-host link is left to the WebView (false); another host is consumed (true) and
		// ends the screen.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.test/cart"));
		assertFalse(pay.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://payhost.example/checkout"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void closeButtonHidesSpinnerAndFinishes() {
		client.onPageStarted(webView, PAGE, null);
		// Clicked mid-load, so the spinner is still showing.
		pay.findViewById(R.id.payButton).performClick();
		assertFalse(spinner().isShowing());
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertTrue(pay.isFinishing());
	}
}
