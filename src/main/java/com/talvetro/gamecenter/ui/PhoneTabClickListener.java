package com.talvetro.gamecenter.ui;

import android.view.View;

/**
 * Sets the back handler to the third-party page before switching to the phone tab.
 */
final class PhoneTabClickListener implements android.view.View.OnClickListener {

	PhoneTabClickListener(AccountDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		this.dialog.backHandler = this.dialog.new ThirdPartyLoginPage();
		AccountDialog.access$1000(this.dialog);
	}

	private AccountDialog dialog;
}
