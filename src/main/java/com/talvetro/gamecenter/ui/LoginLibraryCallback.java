package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.LibraryImpl;

/**
 * Forwards library login results to the dialog; success passes no credential map, so no stored
 * account check is done.
 */
final class LoginLibraryCallback implements LibraryImpl.LoginListener {

	LoginLibraryCallback(AccountDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onLoginSuccess(ResourceResult r) {
		AccountDialog.access$1500(this.dialog, r, null);
	}

	@Override
	public final void onLoginFailed(ApiError e) {
		AccountDialog.access$1400(this.dialog, e);
	}

	private AccountDialog dialog;
}
