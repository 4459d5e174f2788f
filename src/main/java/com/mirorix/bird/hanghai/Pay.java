/*
 * Shows a web payment page, loaded from the "url" intent extra, in a WebView with a progress
 * dialog shown while each page loads. The WebViewClient closes the activity when a finished page's
 * URL contains the return path or "android_asset", or when navigation targets the pay host. The
 * button closes it as well. mSpinner is shared by the dialog factory, the page callbacks and the
 * button.
 */
package com.mirorix.bird.hanghai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class Pay extends Activity{
	private WebView webView;
	private ImageButton button;
	public ProgressDialog mSpinner;
	String url = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
	
		// getStringExtra returns null when the extra is absent.
		url = getIntent().getStringExtra("url");
	
		webView = findViewById(R.id.wv);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webView.setVerticalScrollBarEnabled(false);//set Vertical the scrollbar
		webView.setHorizontalScrollBarEnabled(false);//set Horizontal the scrollbar
		// Cached copies are served whenever present, even if expired, and the network is used only
		// otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.loadUrl(url);
		
		webView.setWebViewClient(	new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Managed dialogs call onCreateDialog only on the first showDialog(1), so later
				// pages reuse the same ProgressDialog.
				showDialog(1);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// mSpinner is non-null only after onCreateDialog has run and before the button
				// clears it.
				if (mSpinner != null)
					dismissDialog(1);
				
				if (url != null) {
					// the payment return page or a local asset ends the payment screen
					String[] aroundReturnPath = url.split("api/pay/reurl");
					if (aroundReturnPath != null && aroundReturnPath.length >= 2) {
						webView.stopLoading();
						webView.destroy();
						finish();
					}
					
					String[] aroundAssetPath = url.split("android_asset");
					if (aroundAssetPath != null && aroundAssetPath.length >= 2) {
						webView.stopLoading();
						webView.destroy();
						finish();
					}
				}
			}
			
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					String[] aroundPayHost = url.split("payhost.example");
					if (aroundPayHost != null && aroundPayHost.length >= 2) {
						webView.stopLoading();
						webView.destroy();
						finish();
						// Returning true stops the WebView from loading this URL.
						return true;
	        		}
	        	}
	        	// Returning false lets the WebView load the URL itself.
	        	return false;
	        }
		});
		
		button = findViewById(R.id.payButton);
		button.setOnClickListener(new ButtonClickListener());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// Only id 1 builds a dialog, and any other id returns null.
			case 1: {
				mSpinner = new ProgressDialog(this);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
				dialog = mSpinner;
				break;				
			}
		}
		return dialog;
	}
	
	private final class ButtonClickListener implements OnClickListener{
		public void onClick(View v) {
			// Clearing mSpinner means onPageFinished no longer calls dismissDialog.
			mSpinner = null;
			webView.stopLoading();
			webView.destroy();
			Pay.this.dismissDialog(1);
			finish();
		}
	}
}
