package com.talvetro.gamecenter.resource;

import java.io.Serializable;

/** A product as the player holds it. */
public class Item implements Serializable {
	/**
	 * Serializable so the shop can receive it as the "item" Intent extra.
	 */
	private static final long serialVersionUID = 1L;
	public Product product;
	public int itemCount;
	/** Seconds since the epoch; 0 when it does not expire. */
	public long expireDate;
	public String myId;
	/** Payment codes and prices, encoded with ParamCodec("skynet_p"). */
	public String params;
}
