package com.talvetro.gamecenter.payment;

/** Why a payment failed; 19: the user closed the shop. */
public class PaymentError {
	public final int code;

	/**
	 * The shop and purchaseProduct report 1 for a failed payment or an unknown identifier.
	 */
	public PaymentError(int code) {
		this.code = code;
	}
}
