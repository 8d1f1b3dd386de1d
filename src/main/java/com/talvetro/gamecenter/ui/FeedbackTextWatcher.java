package com.talvetro.gamecenter.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class FeedbackTextWatcher implements TextWatcher {
	
	private SkynetFeedbackActivity activity;
	
	FeedbackTextWatcher(SkynetFeedbackActivity activity){
		this.activity = activity;
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

	/**
	 * The view with id 810 is enabled only when the text has at least 5 characters. Four
	 * characters or an empty field leave it disabled.
	 */
	public final void afterTextChanged(Editable editable) {
        if (editable.length() < 5) {
        	activity.findViewById(810).setEnabled(false);
        } else {
        	activity.findViewById(810).setEnabled(true);
        }
    }
}
