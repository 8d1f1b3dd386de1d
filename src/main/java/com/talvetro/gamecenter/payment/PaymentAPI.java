/*
 * Keeps one shared instance that holds the application context, the game's PaymentDelegate and a
 * product list that is read once and then cached. productsList hands every caller the same list
 * object, so changes the shop makes to its items are seen everywhere. purchaseProduct looks up an
 * identifier in that list and either starts the shop with the matching item or reports a failure
 * to the delegate.
 */
package com.talvetro.gamecenter.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvetro.config.assets.AssetConfig;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.storage.ProductStore;
import com.talvetro.gamecenter.ui.PurchageActivity;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * The game's products (the private file "products", first taken from assets/products.txt) and
 * their purchase.
 */
public final class PaymentAPI {
	private static PaymentAPI instance;
	private final Context context;
	private PaymentDelegate delegate;
	private List<Item> products;

	private PaymentAPI(Context context) {
		// The application context is kept so that the long-lived instance does not hold an
		// Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized PaymentAPI getInstance(Context context) {
		if (instance == null)
			instance = new PaymentAPI(context);
		return instance;
	}

	public PaymentDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(PaymentDelegate delegate) {
		this.delegate = delegate;
	}

	public List<Item> productsList() {
		if (products == null) {
			try {
				products = ProductStore.read(context.openFileInput("products"));
			} catch (Exception e) {
				// Only a failure to open the private file reaches this fallback. ProductStore.read
				// never throws, so a file that fails to parse yields just the items read before
				// the error.
				products = ProductStore.read(new ByteArrayInputStream(new AssetConfig(context).getProductsText().getBytes()));
			}
		}
		return products;
	}

	/** Opens the shop for the product with this identifier. */
	public void purchaseProduct(Activity activity, String identifier) {
		for (Item item : productsList()) {
			if (item.product.identifier.equals(identifier)) {
				Intent intent = new Intent(activity, PurchageActivity.class);
				intent.putExtra("product_type", 2);
				intent.putExtra("item", item);
				activity.startActivity(intent);
				return;
			}
		}
		// With no match, failure code 1 and a null product go to the delegate, if one is set.
		if (delegate != null)
			delegate.onProductPurchaseFailed(null, new PaymentError(1));
	}

	public static PayableProduct toPayableProduct(Item item) {
		PayableProduct product = new PayableProduct();
		product.identifier = item.product.identifier;
		product.count = item.itemCount;
		return product;
	}
}
