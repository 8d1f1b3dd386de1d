/*
 * Handles the reply to an address request made for the purchase screen. On success it opens the
 * returned url with whatever app handles VIEW intents. On failure it shows the retrieve-address
 * failure toast. Both paths first dismiss the progress dialog given at construction.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.talvetro.gamecenter.bean.AddressResult;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

final class AddressOpenCallback implements HttpCallback {

	AddressOpenCallback(AddressLoader loader,
			ProgressDialog progressDialog) {
		this.loader = loader;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void onSuccess(Object result) {
		// Any exception from dismiss is swallowed, so the result is still handled.
		try {
			this.progressDialog.dismiss();
		} catch (Exception e) {
		}
		AddressResult addressResult = (AddressResult) result;
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(addressResult.url));
			this.loader.purchaseActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			this.loader.purchaseActivity.mInternal
					.makeToast(this.loader.purchaseActivity.mInternal
							.getString("RETRIEVE_ADDRESS_FAIL"));
		}
	}

	@Override
	public final void onFail(ApiError e) {
		try {
			this.progressDialog.dismiss();
		} catch (Exception e2) {
		}
		this.loader.purchaseActivity.mInternal
				.makeToast(this.loader.purchaseActivity.mInternal
						.getString("RETRIEVE_ADDRESS_FAIL"));
	}

	private AddressLoader loader;
	private final ProgressDialog progressDialog;
}
