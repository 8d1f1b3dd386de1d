/*
 * Handles a tap on the create tab: back is set to return to the login page, and then the register
 * page opens.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class CreateTabClickListener implements android.view.View.OnClickListener {

	CreateTabClickListener(AccountDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		this.dialog.backHandler = this.dialog.new LoginPageBack();
		this.dialog.showRegisterPage();
	}

	private AccountDialog dialog;
}
