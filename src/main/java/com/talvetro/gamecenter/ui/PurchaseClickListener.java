/*
 * Starts the purchase activity for the dialog's product when a payment method is clicked. It then
 * reports an analytics event chosen by that method's id.
 */
package com.talvetro.gamecenter.ui;

import android.content.Intent;
import android.view.View;

import com.talvetro.analytics.EventTracker;
import com.talvetro.gamecenter.bean.ProductInfo;

final class PurchaseClickListener implements View.OnClickListener {

    private PaymentConfirmDialog.ItemGridAdapter parent;

    private final ProductInfo purchaseItem;

    PurchaseClickListener(PaymentConfirmDialog.ItemGridAdapter parent, ProductInfo purchaseItem) {
        this.parent = parent;
        this.purchaseItem = purchaseItem;
    }

    @Override
    public final void onClick(View v) {
        // initiating the purchase activity
        Intent intent = new Intent(parent.dialog.activity, PurchageActivity.class);
        // A start from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, and the
        // intent is launched through the SDK context rather than the dialog's activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("identifier", parent.dialog.item.product.identifier);
        intent.putExtra("is_active", true);
        intent.putExtra("method", purchaseItem.id);
        intent.putExtra("product_type", 1);
        parent.dialog.dgcInternal.getContext().startActivity(intent);

        // event code reported for the chosen payment method
        String event = null;
        // purchaseItem.id must parse as an int, or parseInt throws after the activity has already
        // started. For example, id "26" maps to event "10", while an id such as "5" matches no
        // case and no event is tracked.
        switch (Integer.parseInt(purchaseItem.id)) {
            case 7:
                event = "11";
                break;
            case 26:
                event = "10";
                break;
            case 31:
                event = "08";
                break;
            case 1001:
                event = "09";
                break;
            default:
                break;
        }
        if (event != null) {
            EventTracker.trackEvent(event);
        }
    }

}
