package com.talvetro.gamecenter.ui;

import android.view.View;
import android.webkit.WebView;

/**
 * Shows one SDK web page (Intent extra "page", index.html when absent) full screen.
 */
public class WebPageActivity extends WebNav {
	private WebView webView;

	@Override
	protected String initEntrance() {
		return getIntent().getStringExtra("page");
	}

	@Override
	protected WebView initWebView() {
		return webView;
	}

	@Override
	protected View initCustomView() {
		webView = new WebView(this);
		return webView;
	}

	@Override
	protected String initJavaNativeInterface() {
		return "DGCNative";
	}
}
