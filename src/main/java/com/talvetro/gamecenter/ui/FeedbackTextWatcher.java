/*
 * Enables the view with id 810 only while the feedback text has at least 5 characters: 4
 * characters leave it disabled, and 5 enable it.
 */
package com.talvetro.gamecenter.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class FeedbackTextWatcher implements TextWatcher {
	
	private SkynetFeedbackActivity activity;
	
	FeedbackTextWatcher(SkynetFeedbackActivity activity){
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

	public final void afterTextChanged(Editable editable) {
        // This runs after every edit, so deleting back below 5 characters disables the view again.
        if (editable.length() < 5) {
        	activity.findViewById(810).setEnabled(false);
        } else {
        	activity.findViewById(810).setEnabled(true);
        }
    }
}
