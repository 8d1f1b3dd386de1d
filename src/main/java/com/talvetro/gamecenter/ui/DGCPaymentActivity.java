package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.talvetro.gc.DGCInternal;

/**
 * Pays an order through the China Mobile billing view (code: the order's extra), then returns
 * RESULT_OK or RESULT_CANCELED, with the starting Intent, to the shop.
 */
public class DGCPaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The billing code is the order.extra that the shop put in the Intent before starting this
		// activity.
		setContentView(GameInterface.getBillingView(this, 0, false, new PaymentBillingCallback(this),
				getIntent().getStringExtra("order.extra")));
	}

	static void showMessage(String msg) {
		DGCInternal.getInstance().makeToast(msg);
	}

	static void notifyPaymentFailed(DGCPaymentActivity activity) {
		// The starting Intent goes back, so the shop still reads order.id on failure.
		activity.setResult(RESULT_CANCELED, activity.getIntent());
		activity.finish();
	}

	final void notifyPaymentTransactionSuccess() {
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
