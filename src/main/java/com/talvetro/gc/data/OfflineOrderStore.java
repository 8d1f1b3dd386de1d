package com.talvetro.gc.data;

import android.content.SharedPreferences;

import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.lib.internal.RequestCallback;
import com.talvetro.lib.internal.RequestError;

import java.util.HashMap;
import java.util.Map;

/**
 * The status of orders paid while the server was not told ("1": paid), kept on the device until
 * sync() has reported it (orders/update).
 */
public final class OfflineOrderStore {
	/**
	 * One editor shared by updateStatus() calls until commit(); only then are the statuses
	 * written.
	 */
	private static SharedPreferences.Editor pending;

	private static SharedPreferences prefs() {
		return DGCInternal.getInstance().getContext().getSharedPreferences("dgc_offline_orders", 0);
	}

	public static synchronized void updateStatus(String orderId, String status) {
		if (pending == null)
			pending = prefs().edit();
		pending.putString(orderId, status);
	}

	public static void put(String orderId, String status) {
		// The same as updateStatus().
		updateStatus(orderId, status);
	}

	public static synchronized void commit() {
		if (pending != null)
			pending.commit();
		pending = null;
	}

	/** Keeps the statuses, then reports each; one the server took is forgotten. */
	public static void sync() {
		commit();
		for (Map.Entry<String, ?> status : prefs().getAll().entrySet()) {
			final String orderId = status.getKey();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("order_id", orderId);
			params.put("status", String.valueOf(status.getValue()));
			// Parser -1: success needs only code 0 in the reply. Flags 4353 (0x1101) include 0x1,
			// so the token pair is added when present.
			HttpClient.request("POST", "orders/update", params, 4353, -1, new RequestCallback() {
				@Override
				public void onSuccess(Object result) {
					// Only the reported order is removed; one that failed stays for the next
					// sync().
					prefs().edit().remove(orderId).commit();
				}

				@Override
				public void onFail(RequestError error) {
				}
			});
		}
	}
}
