/*
 * Passes the fixed service number to DialUtil.dial when its view is clicked.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

import com.talvetro.lib.util.DialUtil;

final class ServicePhoneListener implements View.OnClickListener {
	private PurchageActivity activity;

	ServicePhoneListener(PurchageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		DialUtil.dial(activity, "0000-00000000");
	}

}
