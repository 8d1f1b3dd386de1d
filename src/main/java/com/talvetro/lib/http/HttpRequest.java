/*
 * Describes one server call (method, relative path, parameters, flags) and runs it in one of two
 * ways. send passes it to HttpClient for a background call with parser type 1 and reports the
 * token pair through a TokenListener. fetch does the blocking HTTP exchange itself and returns the
 * raw body. RequestExecutor calls fetch, so every background call made by HttpClient reaches the
 * network through it.
 */
package com.talvetro.lib.http;

import com.talvetro.gamecenter.bean.LoginResult;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;
import com.talvetro.lib.internal.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One call of the game-center server, relative to HttpClient.baseUrl. Flag 0x1 adds the stored token pair.
 */
public class HttpRequest {
	/**
	 * Receives the outcome of send; for each send, HttpClient posts exactly one of these two
	 * calls.
	 */
	public interface TokenListener {
		void onTokenReceived(String token, String tokenSecret);

		void onTokenFailed(ApiError error);
	}

	private final String method;
	private final String path;
	private final HashMap<String, String> params;
	private final int flags;
	private TokenListener listener;

	public HttpRequest(String method, String path, HashMap<String, String> params, int flags) {
		this.method = method;
		this.path = path;
		// A null map becomes an empty one so addParameter and fetch can use it. A map that is
		// passed in is kept, not copied, so the caller's later changes show up.
		this.params = params != null ? params : new HashMap<String, String>();
		this.flags = flags;
	}

	public void addParameter(String key, String value) {
		params.put(key, value);
	}

	public void setListener(TokenListener listener) {
		this.listener = listener;
	}

	/** Sends a token request; the pair or the error goes to the listener. */
	public void send() {
		// Parser type 1 makes the result a LoginResult, which is why the cast holds. Both
		// callbacks use the listener, so it has to be set before send.
		HttpClient.request(method, path, params, flags, 1, new HttpCallback() {
			@Override
			public void onSuccess(Object result) {
				LoginResult r = (LoginResult) result;
				listener.onTokenReceived(r.token, r.tokenSecret);
			}

			@Override
			public void onFail(ApiError error) {
				listener.onTokenFailed(error);
			}
		});
	}

	/** Performs the call on this thread and returns the reply body. */
	public String fetch() throws IOException {
		// Works on a copy so that the token pair added below never lands in the request's own
		// parameters.
		HashMap<String, String> all = new HashMap<String, String>(params);
		DGCInternal internal = DGCInternal.getInstance();
		// The pair is added only when bit 0x1 is set and a token is stored. For example, flags
		// 4352 are 0x1100, where that bit is clear, so no token is sent.
		if ((flags & 0x1) != 0 && internal.getAccessToken() != null) {
			all.put("token", internal.getAccessToken());
			all.put("token_secret", internal.getAccessTokenSecret());
		}
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			if (query.length() > 0)
				query.append('&');
			// Keys and values are form-encoded in UTF-8, and a null value is sent as an empty
			// string. HashMap iteration decides the parameter order.
			query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		boolean post = "POST".equals(method);
		String url = HttpClient.baseUrl + path;
		// For POST, or when there are no parameters, the URL carries no query; otherwise the query
		// follows a "?".
		HttpURLConnection connection = (HttpURLConnection) new URL(post || query.length() == 0 ? url : url + "?" + query)
				.openConnection();
		// Only the connect timeout is set; reads use the connection's default.
		connection.setConnectTimeout(10 * 1000);
		connection.setRequestMethod(method);
		if (post) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		// For codes of 400 and above the error stream is read, so an error reply still returns its
		// body for RequestExecutor to read the code from. A null stream gives an empty string.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) != -1;)
			body.write(buffer, 0, n);
		connection.disconnect();
		return body.toString("UTF-8");
	}
}
