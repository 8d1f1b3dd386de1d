package com.talvetro.gamecenter.ui;

import android.view.View;

/**
 * Sets the back handler to the login page before switching to the Renren login page.
 */
final class QuickTabClickListener implements android.view.View.OnClickListener {

	QuickTabClickListener(AccountDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		this.dialog.backHandler = this.dialog.new LoginPageBack();
		this.dialog.showRenrenLoginPage();
	}

	private AccountDialog dialog;
}
