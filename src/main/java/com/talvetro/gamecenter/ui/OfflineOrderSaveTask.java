/*
 * Saves one order through OrderSaver, turning the quantity and prices into strings by
 * concatenation and passing the fixed value "2" as the third argument.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.data.OrderSaver;

final class OfflineOrderSaveTask implements Runnable {
	private final String productId;
	private final int quantity;
	private final float unitPrice;
	private final float totalPrice;
	private OfflineOrderCallback callback;

	OfflineOrderSaveTask(OfflineOrderCallback callback, String productId, int quantity, float unitPrice, float totalPrice) {
		this.productId = productId;
		this.quantity = quantity;
		this.unitPrice = unitPrice;
		this.totalPrice = totalPrice;
	}

	@Override
	public final void run() {
		final DGCInternal dgcInternal = DGCInternal.getInstance();
		OrderSaver orderSaver = OrderSaver
				.getInstance(dgcInternal.getContext());
		// Quantity 1 with prices 6.0 and 6.0 becomes "1", "6.0", "6.0".
		orderSaver.saveOrder(productId, quantity + "",
				"2", unitPrice + "",
				totalPrice + "");
	}

}
