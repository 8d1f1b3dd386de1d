/*
 * Holds a single url string and has no logic.
 */
package com.talvetro.gamecenter.bean;

public class AddressResult {
	public String url;
}
