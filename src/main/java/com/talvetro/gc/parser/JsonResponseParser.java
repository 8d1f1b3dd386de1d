package com.talvetro.gc.parser;

import com.talvetro.lib.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the resource version out of a whole version/checkresource reply. */
public class JsonResponseParser {
	private final String json;

	public JsonResponseParser(String json) {
		this.json = json;
	}

	/**
	 * Null when the reply has no result object, else the ResourceVersionInfo of parser type 9. A
	 * reply that is not JSON throws.
	 */
	public Object parse() throws JSONException {
		JSONObject result = new JSONObject(json).optJSONObject("result");
		return result == null ? null : PacketFactory.create(9, result.toString()).parse();
	}
}
