/*
 * Drives the social-login web view and turns its redirects into app actions. A first callback url
 * is rewritten onto the configured social-login callback base and reloaded. A later custom-scheme
 * url of the form status|payload carries the result as URL-encoded JSON. An ok status passes the
 * token key and secret to the dialog's login. Any other status, a malformed url or a parse error
 * shows a failure toast and returns to the login page, and page load errors do the same.
 */
package com.talvetro.gamecenter.ui;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.util.TextUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

final class LoginWebViewClient extends WebViewClient {
	private AccountDialog dialog;
	private final DGCInternal dgcInternal;
	private final WebView webView;

	LoginWebViewClient(AccountDialog dialog, DGCInternal dgcInternal,
			WebView webView) {
		this.dialog = dialog;
		this.dgcInternal = dgcInternal;
		this.webView = webView;
	}

	public final void onReceivedSslError(WebView webView,
			SslErrorHandler sslErrorHandler, SslError sslError) {
		if (SdkConfig.debugMode)
			Log.d("LoginDialog",
					(new StringBuilder("onReceivedSslError:")).append(
							sslError.toString()).toString());
		// Every SSL error cancels the load; nothing ever proceeds past one.
		sslErrorHandler.cancel();
	}

	public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		super.onReceivedError(webview, errorCode, description, failingUrl);
		dialog.showToast(
				(new StringBuilder(
						String.valueOf(dgcInternal.getString("chat_conn_fail"))))
						.append(", ").append(description).toString());
		// After a load error the dialog leaves the web view and shows the login page again.
		dialog.showLoginPage();
	}

	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// Returning true tells the WebView this code handled the url. Only urls that match neither
		// prefix fall back to the default behaviour.
		boolean flag = true;
		if (SdkConfig.debugMode)
			ActiveWrapper.logError("LoginDialog", "before " + url);
		if (url != null && url.startsWith("auth://tauth.qq.com/tencentsns/callback")) {
			String redirectUrl = url.replace("auth://tauth.qq.com/tencentsns/callback",
					SdkConfig.socialLoginCallbackUrl);
			// Every '#' is dropped, so the former fragment becomes part of the reloaded url.
			// Browsers never send a fragment to the server.
			String targetUrl = redirectUrl.replace("#", "");
			this.webView.loadUrl(targetUrl);
			if (SdkConfig.debugMode)
				ActiveWrapper.logError("LoginDialog", "after " + targetUrl);
		} else if (url != null && url.startsWith("skynet://sns/tencent")) {
			// split takes a regex, so the pipe is escaped. Example: "s|p" gives 2 parts and is
			// accepted. "s|p|q" gives 3 parts and "s|" gives 1, because split drops trailing empty
			// strings, and both are rejected.
			String[] parts = url.split("\\|");
			if (parts == null || parts.length != 2) {
				dialog.showToast(
						(new StringBuilder(
								String.valueOf(dgcInternal
										.getString("chat_login_fail"))))
								.append(", ")
								.append(dgcInternal.getString("chat_service_error"))
								.toString());
				dialog.showLoginPage();
			} else {
				try {
					// The status check looks for "ok" in the part before the '|' only, not in the
					// payload.
					if (parts[0].contains("ok")) {
						// The payload is decoded and parsed once per field. A missing key throws
						// JSONException and lands in the catch below.
						final String tokenKey = new JSONObject(
								URLDecoder.decode(parts[1])).getString("token_key");
						String tokenSecret = new JSONObject(
								URLDecoder.decode(parts[1]))
								.getString("token_secret");
						dialog.login(tokenKey, tokenSecret);
					} else {
						String message = TextUtil.unescapeUnicode(new JSONObject(URLDecoder
								.decode(parts[1])).getString("msg").replace(
								"/u", "\\u"));
						// This toast goes through the shared DGCInternal instance rather than
						// dialog.showToast.
						DGCInternal.getInstance().makeToast(
								(new StringBuilder(String.valueOf(dgcInternal
										.getString("chat_login_fail")))).append(", ")
										.append(message).toString());
						dialog.showLoginPage();
					}
				} catch (Exception e) {
					if (SdkConfig.debugMode) {
						Log.e("LoginDialog", "", e);
					}
					dialog.showToast(
							(new StringBuilder(
									String.valueOf(dgcInternal
											.getString("chat_login_fail"))))
									.append(", ")
									.append(dgcInternal.getString("chat_service_error"))
									.toString());
					dialog.showLoginPage();
				}
			}
		} else {
			// Urls that are not social-login callbacks keep the default WebViewClient handling.
			flag = super.shouldOverrideUrlLoading(webView, url);
		}
		return flag;
	}
}
