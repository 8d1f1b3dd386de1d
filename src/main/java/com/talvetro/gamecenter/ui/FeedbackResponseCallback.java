/*
 * Ends a feedback submission. On success or failure it dismisses the progress dialog, finishes the
 * feedback activity and shows a toast: a thank-you on success, or the text from getErrorMessage on
 * failure.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;

import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;

final class FeedbackResponseCallback implements HttpCallback {

	private final ProgressDialog progressDialog;
	private final DGCInternal dgc;

	private FeedbackClickListener listener;	
	
	 FeedbackResponseCallback(FeedbackClickListener listener, ProgressDialog progressDialog, DGCInternal dgc){
		this.listener = listener;
		this.progressDialog = progressDialog;
		this.dgc = dgc;
	}

    public final void onSuccess(Object result) {
        // Errors from dismiss are swallowed so the finish and the toast below still run.
        try {
            progressDialog.dismiss();
        } catch (Exception exception) {
        }
        listener.activity.finish();
        dgc.makeToast("反馈成功，感谢您的反馈");
    }

    public final void onFail(ApiError error) {
        try {
            progressDialog.dismiss();
        } catch (Exception exception) {
        }
        listener.activity.finish();
        dgc.makeToast(dgc.getErrorMessage(error));
    }
}
