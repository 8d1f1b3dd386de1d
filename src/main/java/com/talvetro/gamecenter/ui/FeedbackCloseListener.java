/*
 * Closes the feedback activity when its view is clicked, without sending anything.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

final class FeedbackCloseListener implements android.view.View.OnClickListener {

	private SkynetFeedbackActivity activity;
	
	FeedbackCloseListener(SkynetFeedbackActivity activity){
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		activity.finish();
	}
}
