/*
 * Handles the order server's answer for a purchase in PurchageActivity. A created order dismisses
 * the progress dialog and starts the payment screen with the order's id and extra. Error code 2 is
 * handled as a completed purchase: the matching local Item is credited, the product list is
 * rewritten when the app ships products.txt, the delegate is told, and a type-1 product activates
 * the game. Any other error shows its message and may close the activity.
 */
package com.talvetro.gamecenter.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.talvetro.gamecenter.bean.Order;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.storage.ProductStore;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.ApiError;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

final class LoggedInOrderCallback implements Order.OrderCallback {
	private PurchageActivity activity;
	private final HashMap params;
	private final ProgressDialog progressDialog;
	private final Intent intent;

	LoggedInOrderCallback(final PurchageActivity activity,
			final HashMap params, final ProgressDialog progressDialog, final Intent intent) {
		this.activity = activity;
		this.params = params;
		this.progressDialog = progressDialog;
		this.intent = intent;
	}

	@Override
	public final void onSuccess(final Object obj) {
		
	}

	@Override
	public final void onFail(final ApiError error) {
		if (error.code == 2) {
			final String product_identifier = (String) params
					.get("product_identifier");
			final PaymentAPI paymentAPI = PaymentAPI
					.getInstance(activity);
			final PaymentDelegate delegate = paymentAPI.getDelegate();
			final List<Item> localProducts = paymentAPI.productsList();
			Item localItem = null;
			for (final Item item : localProducts) {
				// Only the first item whose identifier matches is credited;
				// item.product.identifier must not be null.
				if (item.product.identifier.equals(product_identifier)) {
					localItem = item;
					++item.itemCount;
					// A type-2 product expires duration days from now, in seconds: a duration of
					// 30 gives the current seconds plus 2,592,000.
					if (item.product.type == 2) {
						item.expireDate = System.currentTimeMillis()
								/ 1000+(long)86400* item.product.duration;
					}
					break;
				}
			}

			boolean hasProductsFile = false;
			try {
				// Opening the asset is the whole test; its content is not read.
				activity.getResources().getAssets().open("products.txt");
				hasProductsFile = true;
			} catch (final IOException e) {
				ActiveWrapper.logInfo("PurchageActivity", "no products.txt");
				hasProductsFile = false;
			}

			if (hasProductsFile) {
				for (final Item listItem : localProducts) {
					listItem.myId = DGCInternal.getInstance()
							.getMyId();
				}

				try {
					// Rewrites the private file "products" (mode 0 is MODE_PRIVATE) with the
					// updated counts; write errors are ignored.
					ProductStore.write(
							DGCInternal.getInstance().getContext()
									.openFileOutput("products", 0), localProducts);
				} catch (final IOException e) {
				}
			}

			// Both delegate forms are called, and the second also carries the activity's callback
			// info and extra.
			if (delegate != null && localItem != null) {
				delegate.onProductPurchased(
						PaymentAPI.toPayableProduct(localItem));
				delegate.onProductPurchased(PaymentAPI.toPayableProduct(localItem),
						activity.callbackInfo, activity.callbackExtra, "");
			}
			if (activity.productType == 1) {
				activity.mInternal.setActive(true);
			}

			try {
				progressDialog.dismiss();
			} catch (final Exception e) {
			}
			Toast.makeText(activity,
					"\u5df2\u8d2d\u4e70\u8fc7\u8be5\u9053\u5177\uff0c\u8c22\u8c22",
					Toast.LENGTH_SHORT).show();
			return;
			
		}
		try {
			progressDialog.dismiss();
		} catch (final Exception e) {
		}
		// Other errors show the text the activity's internal helper gives for this error.
		activity.mInternal.makeToast(activity.mInternal
				.getErrorMessage(error));
		if (activity.directMode || activity.items.size() <= 1) {
			activity.finish();
		}
	}

	@Override
	public final void onOrderCreated(final Order order) {
		try {
			progressDialog.dismiss();
		} catch (final Exception e) {
		}
		intent.putExtra("order.id", order.id);
		intent.putExtra("order.extra", order.extra);
		// The result of the payment screen returns to the activity with request code 1001.
		activity.startActivityForResult(intent, 1001);
	}

}
