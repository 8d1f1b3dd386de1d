/*
 * Handles the outcome of an order that is to be kept offline. A created order's id is marked "1"
 * in OfflineOrderStore and committed. A failure hands an OfflineOrderSaveTask with the product,
 * quantity and prices to DGCInternal's runInBackground instead of saving inline.
 */
package com.talvetro.gamecenter.ui;

import android.util.Log;

import com.talvetro.gamecenter.bean.Order;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.data.OfflineOrderStore;
import com.talvetro.lib.internal.ApiError;

final class OfflineOrderCallback implements Order.OrderCallback {
	private final String productId;
	private final int quantity;
	private final float unitPrice;
	private final float totalPrice;
	private PurchageActivity activity;
	
	OfflineOrderCallback(PurchageActivity activity, String productId, int quantity, float unitPrice, float totalPrice) {
		this.productId = productId;
		this.quantity = quantity;
		this.unitPrice = unitPrice;
		this.totalPrice = totalPrice;
	}

	@Override
	public final void onOrderCreated(final Order order) {
		if (SdkConfig.debugMode) {
			Log.d("test", "offline order id:" + order.id);
		}
		OfflineOrderStore.put(order.id, "1");
		OfflineOrderStore.commit();
	}

	@Override
	public final void onFail(final ApiError error) {
		if (SdkConfig.debugMode) {
			Log.d("test", "save order " + error.code + error.message);
		}
		// Every failure code is saved here; ActiveOrderCallback filters out code 2 before calling
		// this method.
		DGCInternal.getInstance().runInBackground(new OfflineOrderSaveTask(this,
				productId, quantity, unitPrice, totalPrice));
	}

	@Override
	public final void onSuccess(final Object obj) {
		
	}

}
