/*
 * Handles a tap on the account tab: back is set to return to the login page, and then the
 * modify-account page opens.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class AccountTabClickListener implements android.view.View.OnClickListener {

	AccountTabClickListener(AccountDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		this.dialog.backHandler = this.dialog.new LoginPageBack();
		this.dialog.showModifyAccountPage();
	}

	private AccountDialog dialog;
}
