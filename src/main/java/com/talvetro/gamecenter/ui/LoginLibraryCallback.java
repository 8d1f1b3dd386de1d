/*
 * Forwards a library login result straight to the account dialog. On success it passes null in
 * place of a credential map, unlike LoginNameCallback and PostTokenLoginCallback.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.LibraryImpl;

final class LoginLibraryCallback implements LibraryImpl.LoginListener {

	LoginLibraryCallback(AccountDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onLoginSuccess(ResourceResult r) {
		this.dialog.onLoginSuccess(r, null);
	}

	@Override
	public final void onLoginFailed(ApiError e) {
		this.dialog.onLoginFailed(e);
	}

	private AccountDialog dialog;
}
