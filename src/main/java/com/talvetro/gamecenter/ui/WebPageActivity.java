package com.talvetro.gamecenter.ui;

import android.view.View;
import android.webkit.WebView;

/**
 * Shows the SDK's web page, index.html of the resource dir; the game starts it.
 */
public class WebPageActivity extends WebNav {
	private WebView webView;

	@Override
	protected String initEntrance() {
		return null;
	}

	@Override
	protected WebView initWebView() {
		return webView;
	}

	@Override
	protected View initCustomView() {
		// The WebView is created here; initWebView returns null if it is asked before this runs.
		webView = new WebView(this);
		return webView;
	}

	@Override
	protected String initJavaNativeInterface() {
		return "DGCNative";
	}
}
