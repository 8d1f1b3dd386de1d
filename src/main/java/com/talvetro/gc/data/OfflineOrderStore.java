package com.talvetro.gc.data;

import android.content.SharedPreferences;

import com.talvetro.gc.DGCInternal;

/**
 * The status of orders paid while the server could not be told ("1": paid), kept on the device.
 */
public final class OfflineOrderStore {
	private static SharedPreferences.Editor pending;

	public static synchronized void updateStatus(String orderId, String status) {
		if (pending == null)
			pending = DGCInternal.getInstance().getContext().getSharedPreferences("dgc_offline_orders", 0).edit();
		pending.putString(orderId, status);
	}

	public static void put(String orderId, String status) {
		updateStatus(orderId, status);
	}

	public static synchronized void sync() {
		if (pending != null)
			pending.commit();
		pending = null;
	}

	public static void commit() {
		sync();
	}

}
