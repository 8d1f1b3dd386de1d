package com.talvetro.lib.internal;

import com.talvetro.lib.http.HttpRequest;

import java.util.HashMap;

public final class RequestFactory {
	/** Type 0: name and password for a token pair. */
	public static HttpRequest create(int type) {
		// The type is not read. Flags 4352 (0x1100) lack 0x1, so no token pair is added.
		return HttpClient.createRequest("POST", "account/token", new HashMap<String, String>(), 4352);
	}
}
