package com.talvetro.gamecenter.ui;

import android.util.Log;
import android.view.View;

import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.payment.PaymentAPI;

final class PurchaseButtonListener implements android.view.View.OnClickListener {
    PurchaseDialog dialog;

    PurchaseButtonListener(PurchaseDialog purchasedialog) {
        dialog = purchasedialog;
    }

    public final void onClick(View view) {
        int i = view.getId();
        // Id 16 is the confirm button.
        if (i == 16) {
            if (!dialog.purchasing) {
                // The flag is set before anything else, so a second tap while paying is ignored.
                dialog.purchasing = true;
                Log.d("PurchaseDialog", "confirm");
                if (dialog.progressLayout != null)
                    dialog.progressLayout.setVisibility(0);
                if (dialog.confirmButton != null) {
                    dialog.confirmButton.setEnabled(false);
                    dialog.confirmButton.setVisibility(8);
                }
                if (dialog.cancelButton != null) {
                    dialog.cancelButton.setEnabled(false);
                    dialog.cancelButton.setVisibility(8);
                }
                // The delegate must be set before purchaseProduct so the result is routed back to
                // this dialog.
                PaymentAPI.getInstance(dialog.ownerActivity).setDelegate(new PurchaseDelegate(this));
                PaymentAPI.getInstance(dialog.ownerActivity).purchaseProduct(dialog.ownerActivity, dialog.productId);
            }
        } else if (i == 17) {
            // Errors from dismissing, for example when the window is already gone, are ignored.
            try {
                dialog.dismiss();
            } catch (Exception exception) {
            }
            if (dialog.callback != null) {
                dialog.callback.onPurchaseResult(259);
            }
        }
    }
}
