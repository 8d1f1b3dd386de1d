/*
 * Handles the purchase screen's close button by sending event "102". In direct mode the internal
 * helper closes the purchase. Otherwise the activity finishes and the current item is reported to
 * the delegate as failed with PaymentError 19, in both callback forms.
 */
package com.talvetro.gamecenter.ui;

import android.view.View;

import com.talvetro.analytics.EventTracker;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;

final class PurchaseCloseListener implements View.OnClickListener {
	private PurchageActivity activity;

	PurchaseCloseListener(PurchageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		EventTracker.trackEvent("102");
		if (activity.directMode) {
			activity.mInternal.closePurchase(activity);
		} else {
			activity.finish();
			final PaymentDelegate delegate = PaymentAPI.getInstance(activity)
					.getDelegate();
			// Without a registered delegate, the failure goes unreported.
			if (delegate != null) {
				delegate.onProductPurchaseFailed(PaymentAPI.toPayableProduct(activity.currentItem),
						new PaymentError(19));
				delegate.onProductPurchaseFailed(PaymentAPI.toPayableProduct(activity.currentItem),
						activity.callbackInfo, activity.callbackExtra, "",
						new PaymentError(19));
			}
		}
	}

}
