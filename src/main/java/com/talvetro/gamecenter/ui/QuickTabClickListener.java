package com.talvetro.gamecenter.ui;

import android.view.View;

/**
 * Sets the back handler to the third-party page before switching to the quick tab.
 */
final class QuickTabClickListener implements android.view.View.OnClickListener {

	QuickTabClickListener(AccountDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		this.dialog.backHandler = this.dialog.new ThirdPartyLoginPage();
		AccountDialog.access$1100(this.dialog);
	}

	private AccountDialog dialog;
}
