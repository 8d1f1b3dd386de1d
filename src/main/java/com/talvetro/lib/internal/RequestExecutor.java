package com.talvetro.lib.internal;

import com.talvetro.lib.http.HttpRequest;
import com.talvetro.lib.packet.PacketFactory;

import org.json.JSONObject;

/**
 * Runs a request on the calling thread: the parsed bean (the whole reply for parser -1), or a
 * RequestError.
 */
public class RequestExecutor {
	private final HttpRequest request;

	public RequestExecutor(HttpRequest request) {
		this.request = request;
	}

	public Object execute(int parserType) {
		try {
			String body = request.fetch();
			JSONObject json = new JSONObject(body);
			// A reply without code counts as -1 and fails; only code 0 is success.
			int code = json.optInt("code", -1);
			if (code != 0)
				return new RequestError(code, json.optString("message"));
			// Parser -1 returns the whole body, not just its result.
			if (parserType == -1)
				return body;
			// Bad JSON or a missing result also becomes a RequestError with code -1.
			return PacketFactory.create(parserType, json.get("result").toString()).parse();
		} catch (Exception e) {
			return new RequestError(-1, String.valueOf(e.getMessage()));
		}
	}
}
