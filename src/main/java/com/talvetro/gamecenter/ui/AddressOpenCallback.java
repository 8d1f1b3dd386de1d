package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.talvetro.gamecenter.bean.AddressResult;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

/**
 * Opens the fetched address in a browser; any failure other than a missing handler shows a toast.
 */
final class AddressOpenCallback implements HttpCallback {

	AddressOpenCallback(AddressLoader activity,
			ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void onSuccess(Object object) {
		try {
			this.progressDialog.dismiss();
		} catch (Exception e) {
		}
		AddressResult addressResult = (AddressResult) object;
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(addressResult.url));
			this.activity.purchaseActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			this.activity.purchaseActivity.mInternal
					.makeToast(this.activity.purchaseActivity.mInternal
							.getString("RETRIEVE_ADDRESS_FAIL"));
		}
	}

	@Override
	public final void onFail(ApiError e) {
		try {
			this.progressDialog.dismiss();
		} catch (Exception e2) {
		}
		this.activity.purchaseActivity.mInternal
				.makeToast(this.activity.purchaseActivity.mInternal
						.getString("RETRIEVE_ADDRESS_FAIL"));
	}

	private AddressLoader activity;
	private final ProgressDialog progressDialog;
}
