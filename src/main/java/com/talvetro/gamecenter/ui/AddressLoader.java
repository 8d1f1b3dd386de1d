package com.talvetro.gamecenter.ui;

/**
 * Holds the purchase screen that AddressOpenCallback reads when it opens an order's pay page.
 */
final class AddressLoader {
	/**
	 * Stays null until assigned; nothing in this class sets it.
	 */
	PurchageActivity purchaseActivity;
}
