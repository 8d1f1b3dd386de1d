/*
 * Closes the feedback activity when the submit progress dialog is cancelled, reaching that
 * activity through the click listener that showed the dialog.
 */
package com.talvetro.gamecenter.ui;

import android.content.DialogInterface;

final class FeedbackCancelListener implements android.content.DialogInterface.OnCancelListener {

	private FeedbackClickListener listener;
	
	FeedbackCancelListener(FeedbackClickListener listener){
		this.listener = listener;
	}
	
    public final void onCancel(DialogInterface dialog) {
    	listener.activity.finish();
    }
}
