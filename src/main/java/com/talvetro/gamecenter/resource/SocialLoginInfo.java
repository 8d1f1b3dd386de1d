package com.talvetro.gamecenter.resource;

/** assets/social_login.txt: where the third-party login pages are. */
public class SocialLoginInfo {
	/**
	 * The QQ login page, and the page that login returns to.
	 */
	public String qqLoginUrl;
	public String callbackUrl;
}
