/*
 * Handles the answer to the order that CreateOrderCallback creates, reaching PurchageActivity
 * through that owner's activity field. A created order dismisses the progress dialog and launches
 * the payment screen with the order id and extra. Error code 2 credits the matching local Item,
 * rewrites the stored product list if the app ships products.txt, notifies the delegate and
 * activates the game for product type 1. Other errors show a message and may close the activity.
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

final class OrderResultCallback implements Order.OrderCallback {
	private CreateOrderCallback owner;
	private final HashMap params;
	private final ProgressDialog progressDialog;
	private final Intent intent;
	OrderResultCallback(final CreateOrderCallback owner,
			final HashMap params, final ProgressDialog progressDialog,
			final Intent intent) {
		this.owner = owner;
		this.params = params;
		this.progressDialog = progressDialog;
		this.intent = intent;
	}
	
	@Override
	public final void onSuccess(final Object obj) {
		
	}

	@Override
	public final void onFail(final ApiError error) {
		if(error.code == 2) {
			final String product_identifier = (String) params
					.get("product_identifier");
			final PaymentAPI paymentAPI = PaymentAPI
					.getInstance(owner.activity);
			final PaymentDelegate delegate = paymentAPI.getDelegate();
			final List<Item> localProducts = paymentAPI.productsList();
			Item localItem = null;
			for (final Item item : localProducts) {
				// Stops at the first matching identifier, so only one item's count grows.
				if (item.product.identifier.equals(product_identifier)) {
					localItem = item;
					++item.itemCount;
					// Expiry is in seconds from now: a type-2 product with duration 7 expires
					// 604,800 seconds ahead.
					if (item.product.type == 2) {
						item.expireDate = System.currentTimeMillis()
								/ 1000+(long)86400* item.product.duration;
					}
					break;
				}
			}

			boolean hasProductsFile = false;
			try {
				// The asset only has to open; its content is not read.
				owner.activity.getResources().getAssets().open("products.txt");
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
					// Persists every local item with the current user id to the private "products"
					// file, and IOException is ignored.
					ProductStore.write(
							DGCInternal.getInstance().getContext()
									.openFileOutput("products", 0), localProducts);
				} catch (final IOException e) {
				}
			}

			// The delegate is told only when one is registered and a local item matched.
			if (delegate != null && localItem != null) {
				delegate.onProductPurchased(
						PaymentAPI.toPayableProduct(localItem));
				delegate.onProductPurchased(PaymentAPI.toPayableProduct(localItem),
						owner.activity.callbackInfo, owner.activity.callbackExtra, "");
			}
			// A type-1 product marks the game active.
			if (owner.activity.productType == 1) {
				owner.activity.mInternal.setActive(true);
			}

			try {
				progressDialog.dismiss();
			} catch (final Exception e) {
			}
			Toast.makeText(owner.activity,
					"\u5df2\u8d2d\u4e70\u8fc7\u8be5\u9053\u5177\uff0c\u8c22\u8c22",
					Toast.LENGTH_SHORT).show();
			return;
			
		}
		try {
			progressDialog.dismiss();
		} catch (final Exception e) {
		}
		owner.activity.mInternal.makeToast(owner.activity.mInternal
				.getErrorMessage(error));
		// Same closing rule as the cancel listeners: direct mode, or at most one listed item.
		if (owner.activity.directMode || owner.activity.items.size() <= 1) {
			owner.activity.finish();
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
		// Request code 1001 routes the payment screen's result back to the activity.
		owner.activity.startActivityForResult(intent, 1001);
	}

}
