/*
 * Drives one purchase of one item. onCreate resolves the item, reads the optional extraInfo JSON,
 * asks DGCInternal for the payment options and builds the screen; in direct mode it pays at once
 * with the given method. Each payment ends in onActivityResult, which counts and saves the item on
 * success and reports code 1 on failure. The fields that onCreate sets are what the result
 * handling reads later.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.bean.Order;
import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.storage.ProductStore;
import com.talvetro.gc.DGCInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop. Started with product_type 1 (activation from the confirm dialog: identifier,
 * is_active and the chosen method, bought at once), 2 (PaymentAPI.purchaseProduct: item) or 3
 * (recharge: item and extraInfo). A chosen method logs in with the saved account when needed, creates the
 * order and pays it in DGCPaymentActivity (request 1001); the result goes to the PaymentAPI
 * delegate.
 */
public class PurchageActivity extends Activity {
	DGCInternal mInternal;
	/**
	 * True when the starting Intent names a method. The shop then pays with that method straight
	 * away and closes after any failure.
	 */
	boolean directMode;
	/**
	 * The payment options, each a ProductInfo; their count decides whether a failed payment closes
	 * the shop.
	 */
	List items;
	Item currentItem;
	/**
	 * Taken, along with callbackExtra, from the extral_info and serverId keys of extraInfo. Each
	 * is empty when its key is absent and null when no extraInfo was given, and both go to the
	 * delegate's long result methods.
	 */
	String callbackInfo;
	String callbackExtra;
	int productType;
	private String extraInfo;

	/**
	 * One Holder is shared by all the option buttons and gives their listeners the activity
	 * through owner.
	 */
	final class Holder {
		PurchageActivity owner = PurchageActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInternal = DGCInternal.getInstance(this);
		Intent intent = getIntent();
		// A missing product_type counts as 2.
		productType = intent.getIntExtra("product_type", 2);
		String method = intent.getStringExtra("method");
		directMode = method != null;
		currentItem = (Item) intent.getSerializableExtra("item");
		// the extra is a copy: a listed product is counted on the list's own item
		String identifier = currentItem != null ? currentItem.product.identifier : intent.getStringExtra("identifier");
		// The loop does not stop at a match, so the last list item with the identifier wins; if
		// none matches, the Intent's copy is kept.
		if (identifier != null) {
			for (Item item : PaymentAPI.getInstance(this).productsList()) {
				if (identifier.equals(item.product.identifier)) {
					currentItem = item;
				}
			}
		}
		// Reached when no item extra came and no listed product has the identifier.
		if (currentItem == null) {
			mInternal.makeToast(mInternal.getString("CODE_CREATE_ORDER_FAIL"));
			finish();
			return;
		}
		extraInfo = intent.getStringExtra("extraInfo");
		if (extraInfo != null) {
			try {
				JSONObject json = new JSONObject(extraInfo);
				callbackInfo = json.optString("extral_info");
				callbackExtra = json.optString("serverId");
			} catch (JSONException e) {
			}
		}
		items = mInternal.getPaymentOptions(currentItem, productType, intent.getBooleanExtra("is_active", false));
		setContentView(buildView());
		// The screen is built first, so in direct mode the progress dialog shows over it.
		if (directMode) {
			nativePurcharseProduct(method);
		}
	}

	private View buildView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);

		RelativeLayout titleBar = new RelativeLayout(this);
		titleBar.setBackgroundDrawable(mInternal.loadDrawable("dgc_bg_top_bar.9.png"));
		layout.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		ActionButton back = new ActionButton(this);
		back.setText(mInternal.getString("BACK"));
		back.setTextColor(Color.WHITE);
		back.setStateDrawables(mInternal.loadDrawable("dgc_btn_mainback01.png"), mInternal.loadDrawable("dgc_btn_mainback02.png"));
		back.setOnClickListener(new PurchaseBackClickListener(this));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleBar.addView(back, lp);
		TextView title = new TextView(this);
		title.setText(currentItem.product.name);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(title, lp);
		ImageView close = new ImageView(this);
		close.setImageDrawable(mInternal.loadDrawable("dgc_btn_close.png"));
		close.setOnClickListener(new PurchaseCloseListener(this));
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleBar.addView(close, lp);

		TextView price = new TextView(this);
		price.setTextColor(Color.BLACK);
		// The float price is printed as Java formats it, so 6f shows as 6.0.
		price.setText("价格：" + currentItem.product.price + "元，请选择支付方式：");
		layout.addView(price);
		Holder holder = new Holder();
		for (Object option : items) {
			ProductInfo info = (ProductInfo) option;
			ActionButton button = new ActionButton(this);
			button.setText(info.name);
			button.setStateDrawables(mInternal.loadDrawable(info.normalImage), mInternal.loadDrawable(info.pressedImage));
			button.setOnClickListener(new ProductClickListener(holder, info));
			layout.addView(button);
		}
		TextView phone = new TextView(this);
		phone.setText("客服电话: 0000-00000000");
		phone.setTextColor(Color.BLUE);
		phone.setOnClickListener(new ServicePhoneListener(this));
		layout.addView(phone);
		return layout;
	}

	/** Pays the current item with this method: login if needed, order, then the pay activity. */
	final void nativePurcharseProduct(String methodId) {
		Intent intent = new Intent(this, DGCPaymentActivity.class);
		intent.putExtra("method", methodId);
		// Quantity is always 1, so the price and the total are the same value.
		float price = currentItem.product.price;
		HashMap<String, String> params = new HashMap<String, String>();
		if (currentItem.product.identifier != null) {
			params.put("product_identifier", currentItem.product.identifier);
		}
		params.put("paymethod", methodId);
		if (extraInfo != null) {
			params.put("extra_info", extraInfo);
		}
		ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(mInternal.getString("MSG_WAIT_FOR_RESPONSE"));
		progress.setOnCancelListener(new PurchaseCancelListener(this));
		progress.show();
		// Without a current player, login runs first and its callback creates the order with these
		// same arguments; otherwise the order is created at once. Both callbacks receive the
		// progress dialog and the payment Intent.
		if (mInternal.getCurrentPlayer() == null) {
			mInternal.backgroundLogin(new CreateOrderCallback(this, ActiveWrapper.productIdOf(currentItem), 1, price, price,
					price, params, progress, intent));
		} else {
			Order.create(ActiveWrapper.productIdOf(currentItem), 1, price, price, params,
					new LoggedInOrderCallback(this, params, progress, intent));
		}
	}

	final void startActivityForResultAndCheckSignature(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1001, the payment screen, is handled.
		if (requestCode != 1001) {
			return;
		}
		PaymentDelegate delegate = PaymentAPI.getInstance(this).getDelegate();
		// The order id comes from the returned Intent, or is empty when no data came back.
		String orderId = data != null ? data.getStringExtra("order.id") : "";
		if (resultCode == RESULT_OK) {
			// currentItem is normally the shared list's own item, so this count is what gets saved
			// below.
			++currentItem.itemCount;
			if (currentItem.product.type == 2) {
				// Expiry restarts from now rather than from the old date: a duration of 30 days
				// gives now plus 2,592,000 seconds.
				currentItem.expireDate = System.currentTimeMillis() / 1000 + 86400L * currentItem.product.duration;
			}
			try {
				// Saves the whole cached list to the private file that productsList reads first. A
				// write failure is ignored, and the purchase is still reported.
				ProductStore.write(openFileOutput("products", 0), PaymentAPI.getInstance(this).productsList());
			} catch (IOException e) {
			}
			if (productType == 1) {
				// Activation purchases also switch DGCInternal to active.
				mInternal.setActive(true);
			}
			if (delegate != null) {
				// Both delegate forms are called. The long form has an empty default, so a
				// delegate may override either one.
				delegate.onProductPurchased(PaymentAPI.toPayableProduct(currentItem));
				delegate.onProductPurchased(PaymentAPI.toPayableProduct(currentItem), callbackInfo, callbackExtra, orderId);
			}
			finish();
		} else {
			if (delegate != null) {
				// Every result other than OK is reported as code 1.
				delegate.onProductPurchaseFailed(PaymentAPI.toPayableProduct(currentItem), new PaymentError(1));
				delegate.onProductPurchaseFailed(PaymentAPI.toPayableProduct(currentItem), callbackInfo, callbackExtra,
						orderId, new PaymentError(1));
			}
			// With several options and no preset method the shop stays open; for example, with
			// three options the player can try another one.
			if (directMode || items.size() <= 1) {
				finish();
			}
		}
	}
}
