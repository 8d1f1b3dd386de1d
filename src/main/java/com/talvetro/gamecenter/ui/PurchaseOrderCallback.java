/*
 * Launches payment once an order exists. It dismisses the progress dialog, copies the order id and
 * extra into the intent, and starts it with request code 1001 through the activity's
 * signature-checking launcher. A failed order instead toasts the error message and dismisses the
 * dialog. onSuccess is empty, so only the order-specific callbacks act.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.content.Intent;

import com.talvetro.gamecenter.bean.Order;
import com.talvetro.lib.internal.ApiError;

final class PurchaseOrderCallback implements Order.OrderCallback {

    @Override
    public final void onOrderCreated(Order order) {
        try {
            this.progressDialog.dismiss();
        } catch (Exception exception) {
        }
        // The extras are written onto the intent passed in at construction, under the keys
        // order.id and order.extra.
        this.intent.putExtra("order.id", order.id);
        this.intent.putExtra("order.extra", order.extra);
        ActiveWrapper.logError("PurchageActivity", "fuck::::::" + this.intent.getExtras().toString());
        this.activity.startActivityForResultAndCheckSignature(this.intent, 1001);
    }

    PurchaseOrderCallback(PurchageActivity activity, ProgressDialog progressDialog, Intent intent) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.intent = intent;
    }

    @Override
    public final void onFail(ApiError error) {
        this.activity.mInternal.makeToast(this.activity.mInternal.getErrorMessage(error));
        try {
            this.progressDialog.dismiss();
        } catch (Exception exception) {
        }
    }

    @Override
    public final void onSuccess(Object result) {
    }

    private PurchageActivity activity;
    private final ProgressDialog progressDialog;
    private final Intent intent;

}
