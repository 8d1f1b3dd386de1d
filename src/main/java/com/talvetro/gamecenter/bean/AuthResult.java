package com.talvetro.gamecenter.bean;

/** The player's ids for one channel. */
public class AuthResult {
	/**
	 * AuthResultCallback passes both ids on to the dialog listener's onLogin.
	 */
	public String openId;
	public String sessionId;
}
