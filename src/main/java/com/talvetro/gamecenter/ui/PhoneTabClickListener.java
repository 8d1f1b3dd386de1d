package com.talvetro.gamecenter.ui;

import android.view.View;

/**
 * Sets the back handler to the login page before switching to the Sina login page.
 */
final class PhoneTabClickListener implements android.view.View.OnClickListener {

	PhoneTabClickListener(AccountDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		this.dialog.backHandler = this.dialog.new LoginPageBack();
		this.dialog.showSinaLoginPage();
	}

	private AccountDialog dialog;
}
