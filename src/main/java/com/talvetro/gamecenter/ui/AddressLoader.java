package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;

import com.talvetro.lib.internal.HttpClient;

import java.util.HashMap;

/**
 * Fetches the pay page address of an order; AddressOpenCallback opens it in the browser.
 */
final class AddressLoader {
	PurchageActivity purchaseActivity;

	AddressLoader(PurchageActivity activity) {
		purchaseActivity = activity;
	}

	final void load(String orderId) {
		ProgressDialog progress = new ProgressDialog(purchaseActivity);
		progress.setMessage(purchaseActivity.mInternal.getString("LOADING"));
		progress.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		HttpClient.request("GET", "payments/address", params, 1, 6, new AddressOpenCallback(this, progress));
	}
}
