/*
 * Handles the reply to a quick registration. On success it stores the returned token and secret
 * both in memory and persistently, and marks the session logged in. It then starts a login whose
 * result QuickRegisterLoginCallback handles, along with the generated name and password. On
 * failure it calls postDismiss and toasts the quick-login failure text with the error message.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

final class QuickRegisterCallback implements HttpCallback {

	QuickRegisterCallback(
			QuickRegisterClickListener registerListener,
			DGCInternal dgcInternal, String password, String userName) {
		this.registerListener = registerListener;
		this.dgcInternal = dgcInternal;
		this.password = password;
		this.userName = userName;
	}

	@Override
	public final void onSuccess(Object result) {
		RegisterResult registerResult = (RegisterResult) result;
		this.dgcInternal.setAccessToken(registerResult.token);
		this.dgcInternal.setAccessTokenSecret(registerResult.tokenSecret);
		this.dgcInternal.setLoggedIn(true);
		this.dgcInternal.saveAccessToken(registerResult.token, registerResult.tokenSecret);
		this.dgcInternal.login(new QuickRegisterLoginCallback(this,
				this.dgcInternal, this.password, this.userName), true, false);
	}

	@Override
	public final void onFail(ApiError e) {
		this.registerListener.dialog.postDismiss();
		this.registerListener.dialog.showToast(
				(new StringBuilder(
						String.valueOf(this.dgcInternal
								.getString("chat_quickly_login_failed"))))
						.append(", ").append(this.dgcInternal.getErrorMessage(e)).toString());
	}

	/**
	 * This field is package-visible so QuickRegisterLoginCallback can reach the dialog through it.
	 */
	final QuickRegisterClickListener registerListener;
	private final DGCInternal dgcInternal;
	private final String password;
	private final String userName;
}
