package com.talvetro.gamecenter.bean;

/** One way to pay: its method id (7, 26, 31, 1001), name and button images. */
public class ProductInfo {
	/**
	 * The method id, sent as paymethod when the order is created.
	 */
	public String id;
	public String name;
	public String normalImage;
	public String pressedImage;

	/** Told 257 (paid), 258 (failed) or 259 (cancelled), as PurchaseDialog's STATUS values. */
	public interface PurchaseCallback {
		void onPurchaseResult(int status);
	}
}
