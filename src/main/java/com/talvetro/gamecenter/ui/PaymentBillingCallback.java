/*
 * Relays billing results to DGCPaymentActivity. A cancel shows a message and reports failure,
 * success shows a message and reports success on the held activity, and a plain failure reports
 * failure with no message.
 */
package com.talvetro.gamecenter.ui;

import android.util.Log;

import cn.emagsoftware.gamebilling.api.GameInterface;

final class PaymentBillingCallback implements GameInterface.BillingCallback {

	private DGCPaymentActivity activity;

	PaymentBillingCallback(DGCPaymentActivity activity) {
		this.activity = activity;
	}

	/**
	 * 用户在中途取消操作时回调该方法
	 */
	@Override
	public final void onUserOperCancel() {
		Log.d("DGCPaymentLibraryActivity", "onUserOperCancel");

		DGCPaymentActivity.showMessage("用户取消操作");

		DGCPaymentActivity.notifyPaymentFailed(this.activity);
	}

	/**
	 * 购买成功时回调该方法
	 */
	@Override
	public final void onBillingSuccess() {
		Log.d("DGCPaymentLibraryActivity", "onBillingSuccess");
		DGCPaymentActivity.showMessage("购买成功");

		this.activity.notifyPaymentTransactionSuccess();
	}

	/**
	 * 购买失败时回调该方法
	 */
	@Override
	public final void onBillingFail() {
		Log.d("DGCPaymentLibraryActivity", "onBillingFail");
		// Unlike onUserOperCancel, no message is shown before the failure is reported.
		DGCPaymentActivity.notifyPaymentFailed(this.activity);
	}
}
