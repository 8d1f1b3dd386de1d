/*
 * Handles the background login that runs before a purchase. On success it dismisses the progress
 * dialog and starts the prepared intent for a result with request code 1001. On failure it runs
 * the base ApiCallback handling and clears the session. It then dismisses the dialog, shows the
 * create-order failure toast, and may close the activity.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.resource.ResourceResult;
import com.talvetro.lib.internal.ApiCallback;
import com.talvetro.lib.internal.ApiError;

final class PurchaseLoginCallback extends ApiCallback {

    PurchaseLoginCallback(PurchageActivity activity,
            ProgressDialog progressDialog, Intent intent) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.intent = intent;
    }

    @Override
    public final void onLoginSuccess(ResourceResult result) {
        try {
            this.progressDialog.dismiss();
        } catch (Exception exception) {
        }
        this.activity.startActivityForResult(this.intent, 1001);
    }

    @Override
    public final void onLoginFailed(ApiError error, int errno) {
        // The base handling runs before the session is cleared and before anything shown here.
        super.onLoginFailed(error, errno);
        this.activity.mInternal.clearSession();
        try {
            this.progressDialog.dismiss();
        } catch (Exception exception) {
        }
        if (SdkConfig.debugMode)
            Log.e("PurchageActivity",
                    "onBackgroundLoginFailed" + error.message);
        this.activity.mInternal.makeToast(this.activity.mInternal
                .getString("CODE_CREATE_ORDER_FAIL"));
        // Example: in direct mode, or with at most one item, the activity finishes. With two or
        // more items it stays open, so another product can be picked.
        if (this.activity.directMode || this.activity.items.size() <= 1)
            this.activity.finish();
    }

    private PurchageActivity activity;
    private final ProgressDialog progressDialog;
    private final Intent intent;
}
