/*
 * Makes one background GET of game/config with the game id as game_id, then passes the client's
 * success or failure on to the ConfigTask callback.
 */
package com.talvetro.gc.data;

import com.talvetro.gamecenter.bean.ConfigTask;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

import java.util.HashMap;

public final class ConfigFetcher {
	/** Fetches the game's settings; the callback hears onSuccess then onFinished, or onFail. */
	public static void fetch(String gameId, final ConfigTask.ConfigCallback callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("game_id", gameId);
		// Flags 257 are 0x101, so bit 0x1 is set and a stored token pair is added. Parser type 5
		// hands back the reply's result JSONObject itself.
		HttpClient.request("GET", "game/config", params, 257, 5, new RequestCallback() {
			@Override
			public void onSuccess(Object result) {
				callback.onSuccess(result);
				// onFinished is called only after a success; a failure calls onFail alone.
				callback.onFinished();
			}

			@Override
			public void onFail(RequestError error) {
				callback.onFail(error);
			}
		});
	}
}
