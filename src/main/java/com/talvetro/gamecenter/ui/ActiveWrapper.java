/*
 * Starts a paid activation for one Item and picks a billing path from the "pay" config and the
 * stored supplier id. startPayment decodes the item's params into cm and ct codes and a price. It
 * then opens the GameInterface billing view in a full-screen dialog (payByCm), calls SMS.checkFee
 * (payByCt), or falls back to PaymentConfirmDialog. A successful answer from either billing
 * callback reaches onPaid, which sends a one-unit order at the parsed price and marks the game
 * active, and ActiveOrderCallback passes the order's outcome to OfflineOrderCallback. The static
 * log helpers print only while DebugFlags.enabled is set.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import cn.emagsoftware.gamebilling.api.GameInterface;
import cn.emagsoftware.gamebilling.view.BillingView;
import cn.game189.sms.SMS;
import cn.game189.sms.SMSListener;

import com.talvetro.analytics.EventTracker;
import com.talvetro.gamecenter.bean.Order;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.debug.DebugFlags;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.util.ParamCodec;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveWrapper {
	protected DGCInternal dgcInternal;
	Activity activity;
	Item item;
	
	private static final String TAG = "ActiveWrapper";
	/**
	 * Preferences file "show_pay_count", which holds ct_count, the running number of payByCt
	 * calls.
	 */
	SharedPreferences prefs;
	
	/**
	 * Set by payByCm and closed by billingListener; it stays null until a billing view has been
	 * put in a dialog.
	 */
	Dialog dialog = null;
	/**
	 * Parsed from the decoded params in startPayment, and onPaid orders at this price; it stays 0
	 * when parsing stops before the price.
	 */
	float price = 0;

	/**
	 * Keeps instances from being made without an activity and an item.
	 */
	private ActiveWrapper() {
	};

	/**
	 * Binds the wrapper to one activity and item, fetching the DGCInternal singleton with the
	 * activity as its context.
	 */
	public ActiveWrapper(Activity activity, Item item) {
		this.dgcInternal = DGCInternal.getInstance(activity);
		this.activity = activity;
		this.item = item;
		prefs = this.activity.getSharedPreferences("show_pay_count", Context.MODE_PRIVATE);
	}
	
	/**
	 * Starts SMS billing for the ct code; the result comes later through smsCallBack, which calls
	 * onPaid on success. A null or empty code throws a RuntimeException before checkFee is
	 * reached.
	 */
	private void payByCt(String ct_code) {
		if (TextUtils.isEmpty(ct_code)) {
			throw new RuntimeException(
					"Please, why ct_code is empty? Stupid boy/girl?");
		}

		if (SdkConfig.debugMode) {
			Log.e(TAG, "checkFee begins...");
		}
		
		// The boolean from checkFee is only logged; the outcome that matters arrives through the
		// listener.
		boolean isFeeNeeded = SMS.checkFee(item.product.name, activity,
				new smsCallBack(this), ct_code, 
				item.product.descCT, "激活成功", false);
		
		if (SdkConfig.debugMode) {
			Log.e(TAG, "checkFee return " + isFeeNeeded);
		}
		
		// Counts calls, not payments: the stored count (default 1) is sent with event "25" and
		// then stored plus one, so the first call reports 1 and leaves 2.
		int count = prefs.getInt("ct_count", 1);
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("count", String.valueOf(count));
		EventTracker.trackEventWithParams("25", extras);
		prefs.edit().putInt("ct_count", ++count).commit();
	}

	/**
	 * Shows the GameInterface billing view in a full-screen dialog, and billingListener calls
	 * onPaid when the billing succeeds. A null or empty code throws before any view is built.
	 */
	private void payByCm(String cm_code) {
		if (TextUtils.isEmpty(cm_code)) {
			throw new RuntimeException(
					"Please, why cm_code is empty? Stupid boy/girl?");
		}
		billingListener listener = new billingListener(this);
		
		// the billing view takes only the last three characters of the code
		String mmpCode = null;
		// Same rule as getShortCode: "123456" gives "456", while "12" stays "12".
		if (cm_code != null && cm_code.length() > 3) {
			mmpCode = cm_code.substring(cm_code.length() - 3);
		} else {
			mmpCode = cm_code;
		}
		
		BillingView view = GameInterface.getBillingView(activity, 0,
				false, listener, mmpCode);
		
		dialog = new Dialog(activity,
				android.R.style.Theme_NoTitleBar_Fullscreen);
		
		// With cancelling turned off, the dialog closes only when a billing callback dismisses it.
		dialog.setCancelable(false);
		
		dialog.setContentView(view);
		
		// A BadTokenException, thrown when the activity can no longer host a window, is swallowed,
		// and the dialog then does not appear.
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
		}

	}
	
	/**
	 * Logs msg at info level only when DebugFlags.enabled is set; a null msg is skipped.
	 */
	public static void logInfo(String tag, CharSequence msg) {
		if (DebugFlags.enabled) {
			if (msg != null) {
				Log.i(tag, msg.toString());
			}
		}
	}

	private static void logInfo(String tag, Character msg) {
		if (DebugFlags.enabled) {
			if (msg != null) {
				Log.i(tag, msg.toString());
			}
		}
	}

	private static void logInfo(String tag, boolean msg) {
		if (DebugFlags.enabled) {
			Log.i(tag, "" + msg);
		}
	}

	private static void logInfo(String tag, char msg) {
		if (DebugFlags.enabled) {
			Log.i(tag, "" + msg);
		}
	}

	/**
	 * The bytes become text through the platform default charset.
	 */
	private static void logInfo(String tag, byte[] msg) {
		if (DebugFlags.enabled) {
			Log.i(tag, new String(msg));
		}
	}

	private static void logInfo(String tag, int msg) {
		if (DebugFlags.enabled) {
			Log.i(tag, "" + msg);
		}
	}

	/**
	 * This overload has no null check, so msg must not be null while debugging is enabled.
	 */
	public static void logDebug(String tag, CharSequence msg) {
		if (DebugFlags.enabled) {
			Log.d(tag, msg.toString());
		}
	}

	private static void logDebug(String tag, Character msg) {
		if (DebugFlags.enabled) {
			Log.d(tag, msg.toString());
		}
	}

	private static void logDebug(String tag, boolean msg) {
		if (DebugFlags.enabled) {
			Log.d(tag, "" + msg);
		}
	}

	private static void logDebug(String tag, char msg) {
		if (DebugFlags.enabled) {
			Log.d(tag, "" + msg);
		}
	}

	private static void logDebug(String tag, byte[] msg) {
		if (DebugFlags.enabled) {
			Log.d(tag, new String(msg));
		}
	}

	private static void logDebug(String tag, int msg) {
		if (DebugFlags.enabled) {
			Log.d(tag, "" + msg);
		}
	}

	/**
	 * As with logDebug, msg must not be null while debugging is enabled.
	 */
	public static void logWarn(String tag, CharSequence msg) {
		if (DebugFlags.enabled) {
			Log.w(tag, msg.toString());
		}
	}

	private static void logWarn(String tag, Character msg) {
		if (DebugFlags.enabled) {
			Log.w(tag, msg.toString());
		}
	}

	private static void logWarn(String tag, boolean msg) {
		if (DebugFlags.enabled) {
			Log.w(tag, "" + msg);
		}
	}

	private static void logWarn(String tag, char msg) {
		if (DebugFlags.enabled) {
			Log.w(tag, "" + msg);
		}
	}

	private static void logWarn(String tag, byte[] msg) {
		if (DebugFlags.enabled) {
			Log.w(tag, new String(msg));
		}
	}

	private static void logWarn(String tag, int msg) {
		if (DebugFlags.enabled) {
			Log.w(tag, "" + msg);
		}
	}

	private static void logError(String tag, Character msg) {
		if (DebugFlags.enabled) {
			Log.e(tag, msg.toString());
		}
	}

	/**
	 * Skips a null msg.
	 */
	public static void logError(String tag, CharSequence msg) {
		if (DebugFlags.enabled && msg != null) {
			Log.e(tag, msg.toString());
		}
	}

	private static void logError(String tag, boolean msg) {
		if (DebugFlags.enabled) {
			Log.e(tag, "" + msg);
		}
	}

	private static void logError(String tag, char msg) {
		if (DebugFlags.enabled) {
			Log.e(tag, "" + msg);
		}
	}

	private static void logError(String tag, byte[] msg) {
		if (DebugFlags.enabled && msg != null) {
			Log.e(tag, new String(msg));
		}
	}

	public static void logError(String tag, int msg) {
		if (DebugFlags.enabled) {
			Log.e(tag, "" + msg);
		}
	}

	// Returns the last three characters of the code, or the code itself if shorter.
	private static String getShortCode(String code) {
		return code != null && code.length() > 3 ? code.substring(code.length() - 3) : code;
	}

	/**
	 * Logs msg together with the throwable's stack trace; a null msg drops the whole entry,
	 * throwable included.
	 */
	public static void logError(String tag, String msg, Throwable throwable) {
		if (DebugFlags.enabled && msg != null) {
			Log.e(tag, msg, throwable);
		}
	}
	
	/**
	 * Records the unit price for productId with dgcInternal before the order is sent.
	 * ActiveOrderCallback receives the product id and total so it can rebuild an offline record if
	 * creation fails.
	 */
	private void createOrder(int productId, int quantity, float price,
			float totalPrice, HashMap<String, Object> params) {

		dgcInternal.setOrderPrice(productId, price);
		if (SdkConfig.debugMode) {
			Log.i(TAG, "enter createOrder");
		}
		Order.create(productId, quantity, price, totalPrice, params,
				new ActiveOrderCallback(this, productId, totalPrice));
	}
	
	/**
	 * Checks the paths in this order: pay config "cm", pay config "ct", supplier 512 with a cm
	 * code, supplier 515 with a ct code, and otherwise event "06" with the confirm dialog. For
	 * example, pay "none", supplier 515 and ct code "9" run payByCt("9").
	 */
	public final void startPayment() {
		String pay = dgcInternal.getConfig("pay");

		String cmCode = null;
		String ctCode = null;
		// Decodes the trimmed item params with the codec built on "skynet_p"; the result must be a
		// JSON object.
		ParamCodec params = new ParamCodec("skynet_p");
		String s = params.decode(item.params.trim());

		try {
			JSONObject json = new JSONObject(s);
			// A missing code becomes "", which counts as empty for the supplier branches and
			// throws if it reaches payByCm or payByCt.
			if (json.has("cm_code")) {
				cmCode = json.getString("cm_code");
			} else {
				cmCode = "";
			}

			if (json.has("ct_code")) {
				ctCode = json.getString("ct_code");
			} else {
				ctCode = "";
			}

			// The values are discarded, but getString throws JSONException when either key is
			// absent, and that skips the price parse below.
			json.getString("game_name");
			json.getString("product_name");

			// A non-numeric price throws NumberFormatException out of this method, since only
			// JSONException is caught.
			price = Float.parseFloat(json.getString("price"));

		} catch (JSONException e) {
			// Parse errors are only printed in debug mode. Both codes stay null if the JSON itself
			// cannot be parsed.
			if (SdkConfig.debugMode) {
				e.printStackTrace();
			}
		}
		
		boolean isActive = DGCInternal.getInstance().isActive();
		// Supplier id stored for this activity; only 512 and 515 select a billing path below.
		int supplierInDb = DGCInternal
				.getSupplierId(activity);

		if (pay.equalsIgnoreCase("cm")) {
			if (SdkConfig.debugMode) {
				Log.i(TAG, "startCM");
			}
			payByCm(cmCode);
		} else if (pay.equalsIgnoreCase("ct")) {
			if (SdkConfig.debugMode) {
				Log.i(TAG, "startCT");
			}
			payByCt(ctCode);
		} else if (supplierInDb == 512
				&& !TextUtils.isEmpty(cmCode)) {
			// An already active game with supplier 512 goes to the confirm dialog instead of the
			// billing view.
			if (isActive) {
				PaymentConfirmDialog confirmDialog = new PaymentConfirmDialog(
						activity, item);

				confirmDialog.show();
			} else {
				if (SdkConfig.debugMode) {
					Log.i(TAG, "startCM, even if pay!=cm");
				}
				payByCm(cmCode);
			}
		} else if (supplierInDb == 515
				&& !TextUtils.isEmpty(ctCode)) {
			if (SdkConfig.debugMode) {
				Log.i(TAG, "startCT, even if pay!=ct");
			}
			payByCt(ctCode);
		} else {
			EventTracker.trackEvent("06");
			PaymentConfirmDialog confirmDialog = new PaymentConfirmDialog(
					activity, item);

			confirmDialog.show();
		}

	}

	// The order server's numeric product id of an item; 0 when its id is not a number.
	static int productIdOf(Item item) {
		try {
			return Integer.parseInt(item.product.id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// A paid activation: order the product, one unit, and unlock the game.
	private void onPaid() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("product_identifier", item.product.identifier);
		// Quantity is 1, so the unit price and the total are both the parsed price.
		createOrder(productIdOf(item), 1, price, price, params);
		// The game is marked active as soon as the order is sent, without waiting for the server's
		// answer.
		dgcInternal.setActive(true);
	}

	/**
	 * Receives the outcome of payByCt's SMS billing: success calls onPaid, while fail and cancel
	 * only log the fee name and error code.
	 */
	static final class smsCallBack implements SMSListener {
		private final ActiveWrapper wrapper;

		smsCallBack(ActiveWrapper wrapper) {
			this.wrapper = wrapper;
		}

		public final void smsOK(String feeName) {
			wrapper.onPaid();
		}

		public final void smsFail(String feeName, int errorCode) {
			logError(TAG, "smsFail " + feeName + " " + errorCode);
		}

		public final void smsCancel(String feeName, int errorCode) {
			logError(TAG, "smsCancel " + feeName + " " + errorCode);
		}
	}

	// The billing view's dialog cannot be cancelled: every answer closes it.
	static final class billingListener implements GameInterface.BillingCallback {
		private final ActiveWrapper wrapper;

		billingListener(ActiveWrapper wrapper) {
			this.wrapper = wrapper;
		}

		/**
		 * A null or unattached dialog throws here; the exception is swallowed so that onPaid still
		 * runs after it.
		 */
		private void dismiss() {
			try {
				wrapper.dialog.dismiss();
			} catch (Exception e) {
			}
		}

		/**
		 * The dialog is closed before onPaid sends the order.
		 */
		public final void onBillingSuccess() {
			dismiss();
			wrapper.onPaid();
		}

		public final void onBillingFail() {
			dismiss();
		}

		public final void onUserOperCancel() {
			dismiss();
		}
	}

	// Marks the activation order paid, or keeps it offline when it cannot be created
	// (code 2: bought already, nothing to keep).
	static final class ActiveOrderCallback implements Order.OrderCallback {
		private final OfflineOrderCallback offline;

		ActiveOrderCallback(ActiveWrapper wrapper, int pid, float total) {
			// Builds the offline fallback with no activity, quantity 1, and the total as both unit
			// and total price; pid 42 and total 6.0 give "42", 1, 6.0, 6.0.
			offline = new OfflineOrderCallback(null, String.valueOf(pid), 1, total, total);
		}

		/**
		 * The offline callback records the created order's id in OfflineOrderStore.
		 */
		public final void onOrderCreated(Order order) {
			offline.onOrderCreated(order);
		}

		public final void onFail(ApiError error) {
			if (error.code != 2) {
				offline.onFail(error);
			}
		}

		/**
		 * Nothing happens here; results arrive through onOrderCreated and onFail.
		 */
		public final void onSuccess(Object obj) {
		}
	}
}
