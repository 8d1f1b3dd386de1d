/*
 * When the dialog is cancelled, clears the activity's background task and finishes the activity if
 * it runs in direct mode or lists at most one item.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	private PurchageActivity activity;
	
	DialogCancelListener(PurchageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.mInternal.clearBackgroundTask();
		if (activity.directMode || activity.items.size() <= 1) {
			activity.finish();
		}
	}

}
