/*
 * When tapped, asks the activity's mInternal to go back, passing the purchase activity itself.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class PurchaseBackClickListener implements android.view.View.OnClickListener {

	PurchaseBackClickListener(PurchageActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.mInternal.goBack(this.activity);
	}

	private PurchageActivity activity;
}
