/*
 * Drives the two buttons of the purchase dialog, told apart by view id. Confirm (16) switches the
 * dialog to its paying look, registers a PurchaseDelegate bound to this listener and starts the
 * purchase of the dialog's product. Cancel (17) dismisses the dialog and reports STATUS_CANCELLED
 * to the dialog's callback.
 */
package com.talvetro.gamecenter.ui;

import android.util.Log;
import android.view.View;

import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.payment.PaymentAPI;

final class PurchaseButtonListener implements android.view.View.OnClickListener {
    PurchaseDialog dialog;

    PurchaseButtonListener(PurchaseDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        int id = view.getId();
        if (id == 16) {
            // Confirm taps are ignored while the dialog's purchasing flag is true, so repeated
            // taps start only one purchase.
            if (!dialog.purchasing) {
                dialog.purchasing = true;
                Log.d("PurchaseDialog", "confirm");
                if (dialog.progressLayout != null)
                    dialog.progressLayout.setVisibility(View.VISIBLE);
                if (dialog.confirmButton != null) {
                    dialog.confirmButton.setEnabled(false);
                    dialog.confirmButton.setVisibility(View.GONE);
                }
                if (dialog.cancelButton != null) {
                    dialog.cancelButton.setEnabled(false);
                    dialog.cancelButton.setVisibility(View.GONE);
                }
                // The delegate is set before the purchase starts so that its result callbacks
                // reach this dialog.
                PaymentAPI.getInstance(dialog.ownerActivity).setDelegate(new PurchaseDelegate(this));
                PaymentAPI.getInstance(dialog.ownerActivity).purchaseProduct(dialog.ownerActivity, dialog.productId);
            }
        } else if (id == 17) {
            // A failing dismiss is ignored so the cancel result is still reported.
            try {
                dialog.dismiss();
            } catch (Exception exception) {
            }
            if (dialog.callback != null) {
                dialog.callback.onPurchaseResult(PurchaseDialog.STATUS_CANCELLED);
            }
        }
    }
}
