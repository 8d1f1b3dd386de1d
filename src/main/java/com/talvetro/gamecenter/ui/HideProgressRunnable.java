/*
 * Makes the dialog cancelable again and hides its frame view when one exists. It touches views, so
 * it must run on the UI thread.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class HideProgressRunnable implements Runnable {

	HideProgressRunnable(AccountDialog dialog) {
		this.dialog = dialog;
	}

	public final void run() {
		this.dialog.setCancelable(true);
		if (this.dialog.frame != null) {
			this.dialog.frame.setVisibility(View.GONE);
		}

	}

	private AccountDialog dialog;
}
