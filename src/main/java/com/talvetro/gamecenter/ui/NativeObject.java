package com.talvetro.gamecenter.ui;

import android.webkit.JavascriptInterface;

/**
 * The object the page's JavaScript calls; each message is dispatched on the UI thread.
 */
final class NativeObject {
	WebNav dispatcher;

	NativeObject(WebNav webNav) {
		dispatcher = webNav;
	}

	@JavascriptInterface
	public void dispatch(String msg) {
		// JavaScript calls arrive off the UI thread, so the handling is moved onto it.
		dispatcher.runOnUiThread(new NativeDispatchRunnable(this, msg));
	}
}
