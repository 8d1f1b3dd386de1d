/*
 * Turns payment results into purchase dialog outcomes. A purchase whose identifier matches the
 * dialog's product dismisses the dialog and reports 257, the value of PurchaseDialog's
 * STATUS_SUCCESS. A purchase failure dismisses it and reports 258, STATUS_FAILED. Sync and consume
 * events are ignored.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;

import java.util.List;

final class PurchaseDelegate extends PaymentDelegate {

    @Override
    public final void onProductsSynced(List<PayableProduct> list) {
    }

    @Override
    public final void onProductsSyncFailed(PaymentError paymenterror) {
    }

    @Override
    public final void onProductPurchased(PayableProduct payableproduct) {
        try {
            // Purchases of other products are skipped and leave the dialog open. Any exception
            // here, such as a null identifier, is caught and printed.
            if (payableproduct.identifier.equals(listener.dialog.productId)) {
                try {
                    listener.dialog.dismiss();
                } catch (Exception exception) {
                }
                if (listener.dialog.callback != null) listener.dialog.callback.onPurchaseResult(257);
            }
        } catch (Exception exception1) {
            exception1.printStackTrace();
        }
    }

    @Override
    public final void onProductPurchaseFailed(PayableProduct payableproduct, PaymentError paymenterror) {
        try {
            // There is no identifier check on this path, so a failure for any product closes the
            // dialog.
            listener.dialog.dismiss();
        } catch (Exception exception) {
        }
        if (listener.dialog.callback != null) listener.dialog.callback.onPurchaseResult(258);
    }

    @Override
    public final void onProductConsumed(PayableProduct payableproduct) {
    }

    @Override
    public final void onProductConsumeFailed(PayableProduct payableproduct, PaymentError paymenterror) {
    }

    /**
     * Gives access to the dialog whose productId and callback the results are checked against.
     */
    private PurchaseButtonListener listener;

    PurchaseDelegate(PurchaseButtonListener buttonListener) {
        listener = buttonListener;
    }
}
