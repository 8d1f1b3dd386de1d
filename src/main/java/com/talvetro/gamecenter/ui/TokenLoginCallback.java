/*
 * Receives the token pair from the password login request. It stores the pair in memory and
 * persistently, marks the session logged in, and then runs the library login.
 * PostTokenLoginCallback forwards that login's result together with the typed credentials. A token
 * failure goes straight to the dialog's onLoginFailed.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.http.HttpRequest;
import com.talvetro.lib.internal.ApiError;

final class TokenLoginCallback implements HttpRequest.TokenListener {

	TokenLoginCallback(
			LoginSubmitClickListener submitListener, DGCInternal dgcInternal,
			String loginName, String password) {
		this.submitListener = submitListener;
		this.dgcInternal = dgcInternal;
		this.loginName = loginName;
		this.password = password;
	}

	@Override
	public final void onTokenReceived(String token, String tokenSecret) {
		this.dgcInternal.setAccessToken(token);
		this.dgcInternal.setAccessTokenSecret(tokenSecret);
		this.dgcInternal.saveAccessToken(token, tokenSecret);
		this.dgcInternal.setLoggedIn(true);
		this.dgcInternal.login(new PostTokenLoginCallback(this,
				this.loginName, this.password), true, false);
	}

	@Override
	public final void onTokenFailed(ApiError e) {
		this.submitListener.dialog.onLoginFailed(e);
	}

	/**
	 * This field is package-visible so PostTokenLoginCallback can reach the dialog through it.
	 */
	final LoginSubmitClickListener submitListener;
	private final DGCInternal dgcInternal;
	private final String loginName;
	private final String password;
}
