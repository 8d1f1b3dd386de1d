/*
 * Continues a purchase in PurchageActivity once the preceding API request answers. On success it
 * creates the order with Order.create and hands the answer to OrderResultCallback. On failure it
 * dismisses the progress dialog, shows the create-order error text and may close the activity.
 * Both paths first clear the activity's background task.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.talvetro.gamecenter.bean.Order;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.lib.internal.ApiCallback;
import com.talvetro.lib.internal.ApiError;

import java.util.HashMap;

final class CreateOrderCallback extends ApiCallback {
	final PurchageActivity activity;
	private final int productId;
	private final int count;
	private final float price;
	private final float discount;
	private final HashMap params;
	private final ProgressDialog progressDialog;
	private final Intent intent;
	/**
	 * Sent to Order.create as the order's total.
	 */
	private final float fee;
	CreateOrderCallback(final PurchageActivity activity, final int productId,
			final int count, final float price, final float discount, final float fee,
			final HashMap params, final ProgressDialog progressDialog,
			final Intent intent) {
		this.activity = activity;
		this.productId = productId;
		this.count = count;
		this.price = price;
		this.discount = discount;
		this.fee = fee;
		this.params = params;
		this.progressDialog = progressDialog;
		this.intent = intent;
	}

	@Override
	public final void onSuccess(final ResourceResult obj) {
		activity.mInternal.clearBackgroundTask();
		Order.create(productId, count, price, fee, params, new OrderResultCallback(this, params, progressDialog, intent));
	}

	@Override
	public final void onFailure(ApiError error, int attempts) {
		activity.mInternal.clearBackgroundTask();
		try {
			progressDialog.dismiss();
		} catch (final Exception e) {
		}
		if (SdkConfig.debugMode) {
			Log.e("PurchageActivity", "onBackgroundLoginFailed" + error.message);
		}
		activity.mInternal.makeToast(activity.mInternal
				.getString("CODE_CREATE_ORDER_FAIL"));
		// The activity closes only in direct mode or when it lists at most one item; otherwise the
		// user stays on it to pick another.
		if (activity.directMode || activity.items.size() <= 1) {
			activity.finish();
		}
	}

}
