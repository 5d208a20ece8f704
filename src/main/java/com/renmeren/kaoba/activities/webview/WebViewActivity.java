/*
 * Loads the URL from the intent's "extra.url" extra into a WebView with JavaScript enabled.
 */
package com.renmeren.kaoba.activities.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;

/**
 * Shows the web page of extra "extra.url", following its links inside the page.
 */
public class WebViewActivity extends KBBaseActivity {

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected int layoutResId() {
		return R.layout.webview;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		enableBackButton();
		WebView webView = (WebView) findViewById(R.id.webview);
		// Without a WebViewClient, a tapped link would open in an external browser. Setting a
		// plain client keeps navigation inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("extra.url"));
	}
}
