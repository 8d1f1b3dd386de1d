/*
 * Serializable because an Item holding it travels as an Intent extra, as it does in
 * PaymentAPI.purchaseProduct.
 */
package com.talvetro.gamecenter.resource;

import java.io.Serializable;

public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String identifier;
	public String name;
	public float price;
	/** 2: usable for {@link #duration} days. */
	public int type;
	public int duration;
	public String descCT;
}
