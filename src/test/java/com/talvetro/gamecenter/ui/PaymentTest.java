/*
 * Covers the purchase paths that start from the game activity: activation through ActiveWrapper,
 * the confirm dialog, the shop PurchageActivity and the payment activity it starts, PurchaseDialog
 * with purchase SMS, and the product list. startGame registers a PaymentDelegate that turns each
 * purchase result into one line in heard, so tests assert callback order through its string form.
 * Robolectric only records started activities: started reads the next recorded start, startedShop
 * builds the shop from it, and pay runs the payment activity to its finish and feeds its result
 * back to the shop. Billing outcomes are switched with the billing classes' setPaid flags.
 */
package com.talvetro.gamecenter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.talvetro.SdkTest;
import com.talvetro.gamecenter.bean.ProductInfo;
import com.talvetro.gamecenter.payment.*;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.storage.ProductStore;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.data.OrderSaver;
import com.velsavio.siegeheroskynet.SiegeHeroActivity;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Activation, the confirm dialog, the shop and pay activities, the purchase dialog and SMS, the product list. */
public class PaymentTest extends SdkTest {
	/**
	 * Only the purchase and failure callbacks write here, as "bought id count" or "failed id
	 * code"; the purchase dialog test adds "status n" lines.
	 */
	private final List<String> heard = new ArrayList<>();
	private Activity game;
	private DGCInternal sdk;
	private Item fullGame;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(SiegeHeroActivity.class).setup().get();
		sdk = DGCInternal.getInstance();
		PaymentAPI.getInstance(game).setDelegate(new PaymentDelegate() {
			public void onProductPurchased(PayableProduct p) { heard.add("bought " + p.identifier + " " + p.count); }
			public void onProductPurchaseFailed(PayableProduct p, PaymentError e) { heard.add("failed " + p.identifier + " " + e.code); }
			public void onProductConsumed(PayableProduct p) { }
			public void onProductConsumeFailed(PayableProduct p, PaymentError e) { }
			public void onProductsSynced(List<PayableProduct> l) { }
			public void onProductsSyncFailed(PaymentError e) { }
		});
		// The first listed product; the tests expect its identifier full_game and a price of 4.0.
		fullGame = PaymentAPI.getInstance(game).productsList().get(0);
	}

	private void logIn() throws Exception {
		server.addAccount("ann", "pw");
		// Stores a token for the new account, so purchases run as that player; without it the
		// server refuses orders, as refusedOrdersAreKeptOfflineOrCloseTheShop shows.
		saveToken("ann", "pw");
	}

	/** The view of that class (and text, when given) in the tree. */
	static <T extends View> T find(View root, Class<T> type, String text) {
		// Depth-first, parent before children, returning the first match or null; a text match
		// casts to TextView, so a text may only be given with TextView or a subclass.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().contains(text)))
			return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The next activity started (Robolectric records them all, with the request code). */
	private IntentForResult started(Class<?> type) throws Exception {
		IntentForResult[] got = new IntentForResult[1];
		// The array lets the lambda keep the value it polled; each poll removes one recorded
		// start, so each intent is consumed once.
		waitFor(() -> (got[0] = shadowOf(game).getNextStartedActivityForResult()) != null);
		assertEquals(type.getName(), got[0].intent.getComponent().getClassName());
		return got[0];
	}

	private PurchageActivity startedShop() throws Exception {
		return Robolectric.buildActivity(PurchageActivity.class, started(PurchageActivity.class).intent).setup().get();
	}

	/** Runs the pay activity the shop starts (request 1001) and hands its result back; returns the order id. */
	private String pay(PurchageActivity shop) throws Exception {
		IntentForResult started = started(DGCPaymentActivity.class);
		assertEquals(1001, started.requestCode);
		DGCPaymentActivity payment = Robolectric.buildActivity(DGCPaymentActivity.class, started.intent).setup().get();
		waitFor(() -> payment.isFinishing());
		// receiveResult hands the payment's result code and intent to the shop as if the system
		// had returned them.
		shadowOf(shop).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		// The order id travels as the extra order.id on the payment intent.
		return started.intent.getStringExtra("order.id");
	}

	@Test
	public void activationUnlocksOnlyWhenBillingPays() throws Exception {
		logIn();
		new ActiveWrapper(game, fullGame).startPayment(); // pay=cm: the China Mobile billing view
		Dialog billing = ShadowDialog.getLatestDialog();
		assertTrue(billing.isShowing());
		// Unpaid, the billing dialog closes by itself, leaving the game inactive and no order
		// sent.
		waitFor(() -> !billing.isShowing());
		assertFalse(sdk.isActive());
		assertTrue(server.orders().isEmpty());

		GameInterface.setPaid(true);
		new ActiveWrapper(game, fullGame).startPayment();
		// With setPaid(true) the same call creates exactly one order and activates the game.
		waitFor(() -> server.orders().size() == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(sdk.isActive());
		Map<String, String> order = server.orders().get(0);
		// At first the order holds the player, product 1, quantity 1, total 4.0 and paid false.
		assertEquals(Arrays.asList(server.playerIdOf("ann"), "1", "1", "4.0", "false"),
				Arrays.asList(order.get("player_id"), order.get("product_id"), order.get("quantity"), order.get("total"), order.get("paid")));
		sdk.autoLogin(); // the next login reports the payment
		waitFor(() -> "true".equals(server.orders().get(0).get("paid")));
	}

	@Test
	public void withoutPaySettingTheSimChoosesTheBilling() throws Exception {
		// The pay setting is cleared through reflection on DGCInternal's private assetConfig, so
		// the SIM operator decides the billing.
		java.lang.reflect.Field config = DGCInternal.class.getDeclaredField("assetConfig");
		config.setAccessible(true);
		((com.talvetro.config.assets.AssetConfig) config.get(sdk)).config.put("pay", "");
		android.telephony.TelephonyManager phone = game.getSystemService(android.telephony.TelephonyManager.class);
		shadowOf(phone).setSimOperator("46003"); // China Telecom: the SMS fee check, counted
		cn.game189.sms.SMS.setPaid(true);
		new ActiveWrapper(game, fullGame).startPayment();
		waitFor(() -> sdk.isActive());
		// getInt falls back to 1 when the key is absent, so the expected 2 shows the counter was
		// written.
		assertEquals(2, game.getSharedPreferences("show_pay_count", 0).getInt("ct_count", 1));

		shadowOf(phone).setSimOperator("46000"); // China Mobile, bought already: the confirm dialog
		new ActiveWrapper(game, fullGame).startPayment();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentConfirmDialog);
		// setActive(false) alone changes which screen opens for the same operator.
		sdk.setActive(false); // not bought: the billing view
		new ActiveWrapper(game, fullGame).startPayment();
		assertFalse(ShadowDialog.getLatestDialog() instanceof PaymentConfirmDialog);
		shadowOf(phone).setSimOperator(""); // another operator: the confirm dialog
		new ActiveWrapper(game, fullGame).startPayment();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PaymentConfirmDialog);
	}

	@Test
	public void refusedOrdersAreKeptOfflineOrCloseTheShop() throws Exception {
		GameInterface.setPaid(true); // paid, but no player: the server refuses the order
		new ActiveWrapper(game, fullGame).startPayment();
		// The refused order is saved as pending with product_id 1, while the game is still
		// activated because the billing paid.
		waitFor(() -> OrderSaver.getInstance(game).getPendingOrders().size() == 1);
		assertTrue(sdk.isActive());
		assertEquals("1", OrderSaver.getInstance(game).getPendingOrders().get(0).get("product_id"));

		// A shop purchase under the same refusal finishes the shop with a toast, starts no payment
		// activity and creates no server order.
		sdk.purchase(sdk.getPaymentOptions(fullGame, 1, true).get(0), fullGame);
		PurchageActivity shop = startedShop();
		waitFor(() -> shop.isFinishing());
		assertEquals("创建订单失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertTrue(server.orders().isEmpty());
	}

	@Test
	public void confirmDialogOpensTheShopWithTheChosenMethod() throws Exception {
		new PaymentConfirmDialog(game, fullGame).show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Idling runs any pending main-thread work before the dialog's tree is searched.
		shadowOf(Looper.getMainLooper()).idle();
		View root = dialog.getWindow().getDecorView();
		assertNotNull(find(root, TextView.class, "确认支付4.0元激活游戏"));
		assertNotNull(find(root, TextView.class, "话费支付"));
		((View) find(root, TextView.class, "话费支付").getParent()).findViewById(100).performClick();
		assertFalse(dialog.isShowing());
		Intent started = started(PurchageActivity.class).intent;
		// The shop intent carries the product identifier, method "1001", product_type 1 and
		// is_active true.
		assertEquals(Arrays.asList("full_game", "1001", 1, true), Arrays.asList(started.getStringExtra("identifier"),
				started.getStringExtra("method"), started.getIntExtra("product_type", 0), started.getBooleanExtra("is_active", false)));
	}

	@Test
	public void shopLogsInOrdersPaysAndReports() throws Exception {
		logIn();
		// The first payment option for the full game with a count of 1, reused for all three
		// purchases.
		ProductInfo cm = sdk.getPaymentOptions(fullGame, 1, true).get(0);
		sdk.purchase(cm, fullGame);
		PurchageActivity shop = startedShop();
		String unpaid = pay(shop);
		assertEquals("false", server.order(unpaid).get("paid"));
		// Unpaid billing leaves the order unpaid on the server and reports failure code 1, while
		// the shop still finishes.
		assertEquals("[failed full_game 1]", heard.toString());
		assertTrue(shop.isFinishing());
		assertFalse(sdk.isActive());

		GameInterface.setPaid(true);
		sdk.purchase(cm, fullGame);
		String paid = pay(startedShop());
		assertEquals("[failed full_game 1, bought full_game 1]", heard.toString());
		assertTrue(sdk.isActive());
		// The stored products file now counts one item for the first product.
		assertEquals(1, ProductStore.read(game.openFileInput("products")).get(0).itemCount);

		server.markPaid(paid); // the server hears of the payment: the next order is refused with code 2
		game.getSharedPreferences("dgc_prefs", 0).edit().remove("active").commit(); // the game installed anew
		sdk.purchase(cm, fullGame);
		startedShop();
		waitFor(() -> heard.size() == 3);
		// Once the earlier order is marked paid, the shop reports a purchase with count 2, starts
		// no payment activity and reactivates the game.
		assertEquals("bought full_game 2", heard.get(2));
		assertEquals("已购买过该道具，谢谢", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertTrue(sdk.isActive());
	}

	@Test
	public void closingTheShopReportsError19() throws Exception {
		PaymentAPI.getInstance(game).purchaseProduct(game, "gold_pack");
		PurchageActivity shop = startedShop();
		// Buying gold_pack through the product API opens the shop showing its 2.0 price.
		assertNotNull(find(shop.getWindow().getDecorView(), TextView.class, "价格：2.0元"));
		// The first ImageView in the shop's tree is its close control; closing reports failure
		// code 19.
		find(shop.getWindow().getDecorView(), android.widget.ImageView.class, null).performClick();
		assertTrue(shop.isFinishing());
		assertEquals("[failed gold_pack 19]", heard.toString());
	}

	@Test
	public void purchaseDialogAndSmsReportToTheirCallback() throws Exception {
		logIn();
		// The callback turns each status into a line of heard.
		ProductInfo.PurchaseCallback callback = status -> heard.add("status " + status);
		PurchaseDialog.show(game, "金币包", "购买金币包？", "gold_pack", callback);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Button 17 closes the dialog, and its status, 259, is the first line of heard.
		dialog.findViewById(17).performClick();
		assertFalse(dialog.isShowing());

		GameInterface.setPaid(true);
		PurchaseDialog.show(game, "金币包", "购买金币包？", "gold_pack", callback);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(16).performClick();
		// Button 16 keeps the dialog open while the shop starts; the paid result then closes it
		// and reports 257.
		assertTrue(confirm.isShowing());
		PurchageActivity shop = startedShop();
		find(shop.getWindow().getDecorView(), ActionButton.class, "话费支付").performClick();
		pay(shop);
		assertFalse(confirm.isShowing());
		assertEquals("[status 259, status 257]", heard.toString());

		sdk.sendPurchaseSms(game, "10086", "gold_pack", callback);
		SmsManager sms = SmsManager.getDefault();
		assertEquals("10086", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		// Sending the sent intent with RESULT_OK reports 257, and a generic failure on the next
		// SMS reports 258.
		shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		waitFor(() -> heard.size() == 3);
		sdk.sendPurchaseSms(game, "10086", "gold_pack", callback);
		shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		waitFor(() -> heard.size() == 4);
		assertEquals("[status 259, status 257, status 257, status 258]", heard.toString());
	}

	@Test
	public void productListShowsTheProductsAndCancelsLoadersOnClose() throws Exception {
		ActivityController<SkynetProductActivity> controller = Robolectric.buildActivity(SkynetProductActivity.class).setup();
		SkynetProductActivity list = controller.get();
		ListView view = find(list.getWindow().getDecorView(), ListView.class, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Each row reads name, price and owned count, and both counts start at zero.
		assertEquals("完整版  4.0元  x0", ((TextView) view.getChildAt(0)).getText().toString());
		assertEquals("金币包  2.0元  x0", ((TextView) view.getChildAt(1)).getText().toString());
		// Clicking the first row starts nothing and keeps the list open.
		view.performItemClick(view.getChildAt(0), 0, 0);
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		assertFalse(list.isFinishing());

		View row = view.getAdapter().getView(1, view.getChildAt(1), view); // the row rebound: its loader is posted
		SkynetProductActivity.ViewHolder holder = (SkynetProductActivity.ViewHolder) row.getTag();
		assertNotNull(holder.loader);
		// Destroying the activity clears the row holder's loader and empties productViews.
		controller.destroy();
		assertNull(holder.loader);
		assertTrue(list.productViews.isEmpty());
	}
}
