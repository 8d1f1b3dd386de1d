/*
 * Each request call builds an HttpRequest and runs it through RequestExecutor on a new thread. It
 * then posts the outcome to the main looper, where an ApiError goes to onFail and any other result
 * goes to onSuccess.
 */
package com.talvetro.lib.internal;

import android.os.Handler;
import android.os.Looper;

import com.talvetro.lib.http.HttpRequest;

import java.util.HashMap;

/**
 * Calls of the game-center server, relative to its base URL (skynet_config.txt "server_base").
 * request() runs in the background and answers on the main thread.
 */
public final class HttpClient {
	/**
	 * Empty until it is set. Paths such as "game/config" are appended to it directly, so it has to
	 * end with its own slash.
	 */
	public static String baseUrl = "";

	public static HttpRequest createRequest(String method, String path, HashMap<String, String> params, int flags) {
		return new HttpRequest(method, path, params, flags);
	}

	public static void request(String method, String path, HashMap<String, String> params, int flags,
			final int parserType, final HttpCallback callback) {
		final HttpRequest request = createRequest(method, path, params, flags);
		// The handler is bound to the main looper, so callbacks land on the main thread whichever
		// thread called request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Object result = new RequestExecutor(request).execute(parserType);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result instanceof ApiError)
							callback.onFail((ApiError) result);
						else
							callback.onSuccess(result);
					}
				});
			}
		}.start();
	}

	public static void request(String method, String path, HashMap<String, String> params, int flags,
			int parserType, final RequestCallback callback) {
		// The RequestError cast matches what RequestExecutor returns, since it builds a
		// RequestError for every failure.
		request(method, path, params, flags, parserType, new HttpCallback() {
			@Override
			public void onSuccess(Object result) {
				callback.onSuccess(result);
			}

			@Override
			public void onFail(ApiError error) {
				callback.onFail((RequestError) error);
			}
		});
	}
}
