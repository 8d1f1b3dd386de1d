/*
 * Holds a status code together with the Product and GameInfo it refers to.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gamecenter.resource.GameInfo;
import com.talvetro.gamecenter.resource.Product;

public class RedeemResult {
	public int status;
	public Product product;
	public GameInfo game;
}
