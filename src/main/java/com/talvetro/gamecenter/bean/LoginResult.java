/*
 * A token and its secret; RegisterResult reuses this pair unchanged.
 */
package com.talvetro.gamecenter.bean;

public class LoginResult {
	public String token;
	public String tokenSecret;
}
