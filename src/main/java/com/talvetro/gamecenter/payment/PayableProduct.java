package com.talvetro.gamecenter.payment;

/** A product as the game sees it in the payment results. */
public class PayableProduct {
	/**
	 * Filled by PaymentAPI.toPayableProduct from an item's identifier and count.
	 */
	public String identifier;
	public int count;
}
