package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

/**
 * Completes a stored-account login and passes the typed name and masked password as the credential
 * map for the account-matching step.
 */
final class LoginNameCallback implements LibraryImpl.LoginListener {

	LoginNameCallback(LoginSubmitClickListener submitListener,
			String loginName, String password) {
		this.submitListener = submitListener;
		this.loginName = loginName;
		this.password = password;
	}

	@Override
	public final void onLoginSuccess(ResourceResult r) {
		HashMap hashMap = new HashMap();
		hashMap.put("login_account", this.loginName);
		hashMap.put("login_password", this.password);
		this.submitListener.dialog.onLoginSuccess(r, hashMap);
	}

	@Override
	public final void onLoginFailed(ApiError e) {
		this.submitListener.dialog.onLoginFailed(e);
	}

	private LoginSubmitClickListener submitListener;
	private final String loginName;
	private final String password;
}
