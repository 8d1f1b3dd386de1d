package com.talvetro.gamecenter.payment;

import java.util.List;

/** The game's receiver of payment results. */
public abstract class PaymentDelegate {
	/**
	 * The shop calls this short form first, then the four-argument form, with the same product.
	 */
	public abstract void onProductPurchased(PayableProduct product);

	public abstract void onProductPurchaseFailed(PayableProduct product, PaymentError error);

	public abstract void onProductConsumed(PayableProduct product);

	public abstract void onProductConsumeFailed(PayableProduct product, PaymentError error);

	public abstract void onProductsSynced(List<PayableProduct> products);

	public abstract void onProductsSyncFailed(PaymentError error);

	/** The same result with the caller's info and extra of the purchase. */
	public void onProductPurchased(PayableProduct product, String info, String extra, String message) {
	}

	/**
	 * The default does nothing, so delegates override only the forms they use.
	 */
	public void onProductPurchaseFailed(PayableProduct product, String info, String extra, String message,
			PaymentError error) {
	}
}
