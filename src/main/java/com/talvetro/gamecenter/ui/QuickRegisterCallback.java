package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

/**
 * After registration the new token pair is stored and the user is marked as logged in before
 * login() is called, which needs that token.
 */
final class QuickRegisterCallback implements HttpCallback {

	QuickRegisterCallback(
			QuickRegisterClickListener quickLoginListener,
			DGCInternal dgcInternal, String pwDefined, String userName) {
		this.quickLoginListener = quickLoginListener;
		this.dgcInternal = dgcInternal;
		this.pwDefined = pwDefined;
		this.userName = userName;
	}

	@Override
	public final void onSuccess(Object r) {
		RegisterResult registerResult = (RegisterResult) r;
		this.dgcInternal.setAccessToken(registerResult.token);
		this.dgcInternal.setAccessTokenSecret(registerResult.tokenSecret);
		this.dgcInternal.setLoggedIn(true);
		this.dgcInternal.saveAccessToken(registerResult.token, registerResult.tokenSecret);
		this.dgcInternal.login(new QuickRegisterLoginCallback(this,
				this.dgcInternal, this.pwDefined, this.userName), true, false);
	}

	@Override
	public final void onFail(ApiError e) {
		// On failure the progress overlay is closed first, then the error is shown with the
		// server's reason.
		this.quickLoginListener.dialog.postDismiss();
		this.quickLoginListener.dialog.showToast(
				(new StringBuilder(
						String.valueOf(this.dgcInternal
								.getString("chat_quickly_login_failed"))))
						.append(", ").append(this.dgcInternal.getErrorMessage(e)).toString());
	}

	final QuickRegisterClickListener quickLoginListener;
	private final DGCInternal dgcInternal;
	private final String pwDefined;
	private final String userName;
}
