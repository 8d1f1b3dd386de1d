/*
 * Forwards the library login that follows a received token to the account dialog. On success it
 * bundles the typed name and password under login_account and login_password. It reaches the
 * dialog through the token callback and then its submit listener. Failures go straight to
 * onLoginFailed.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

final class PostTokenLoginCallback implements LibraryImpl.LoginListener {

	PostTokenLoginCallback(TokenLoginCallback tokenCallback,
			String loginName, String password) {
		this.tokenCallback = tokenCallback;
		this.loginName = loginName;
		this.password = password;
	}

	@Override
	public final void onLoginSuccess(ResourceResult r) {
		HashMap hashMap = new HashMap();
		hashMap.put("login_account", this.loginName);
		hashMap.put("login_password", this.password);
		this.tokenCallback.submitListener.dialog.onLoginSuccess(r,
				hashMap);
	}

	@Override
	public final void onLoginFailed(ApiError e) {
		this.tokenCallback.submitListener.dialog.onLoginFailed(e);
	}

	private TokenLoginCallback tokenCallback;
	private final String loginName;
	private final String password;
}
