/*
 * Tests the recharge dialog, saved offline orders and the redeem-code dialog under Robolectric,
 * against the server object that SdkTest provides. start builds the game activity and takes the
 * SDK singleton. login creates an account, gets a token through a direct HttpClient request, then
 * runs autoLogin. recharge opens the dialog and selects the custom-amount entry so its field
 * appears. The heard list collects both payment-delegate and redeem-listener callbacks. Each test
 * must reach start, directly or through a helper, before it uses sdk or game.
 */
package com.talvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import cn.emagsoftware.gamebilling.api.GameInterface;

import com.talvetro.SdkTest;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.bean.LoginResult;
import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.ui.ActiveWrapper;
import com.talvetro.gamecenter.ui.DGCPaymentActivity;
import com.talvetro.gamecenter.ui.PurchageActivity;
import com.talvetro.gamecenter.ui.RechargeDialog;
import com.talvetro.gc.data.OrderSaver;
import com.talvetro.lib.internal.ApiError;
import com.talvetro.lib.internal.HttpCallback;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeRedeemOfflineTest extends SdkTest {
	private Activity game;
	private DGCInternal sdk;
	/**
	 * Filled by the payment delegate and the redeem listener; tests compare its toString with an
	 * expected list, so the order in which callbacks arrive is part of the assertion.
	 */
	private final List<String> heard = new ArrayList<String>();

	private void start() {
		// setup() drives the activity through create, start and resume, so the SDK the game sets
		// up exists before getInstance is called.
		game = Robolectric.buildActivity(com.velsavio.siegeheroskynet.SiegeHeroActivity.class).setup().get();
		sdk = DGCInternal.getInstance();
	}

	/** Logs in as a returning player: token from account/token, then the start-of-session login. */
	private void login() throws Exception {
		// The token request below logs in with these credentials, so the account has to exist on
		// the server first.
		server.addAccount("hero", "secret88");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("login_name", "hero");
		p.put("login_password", "secret88");
		// A one-element array lets the anonymous callback hand the login result back to this
		// method.
		final LoginResult[] got = new LoginResult[1];
		HttpClient.request("POST", "account/token", p, 0, 1, new HttpCallback() {
			public void onSuccess(Object r) { got[0] = (LoginResult) r; }
			public void onFail(ApiError e) { }
		});
		waitFor(() -> got[0] != null);
		// The token is saved before autoLogin so that autoLogin logs in with it; the wait then
		// holds until the SDK reports a session.
		sdk.saveAccessToken(got[0].token, got[0].tokenSecret);
		sdk.autoLogin();
		waitFor(() -> sdk.isLoggedIn());
	}

	private Spinner recharge() {
		start();
		RechargeDialog dialog = new RechargeDialog(game, "role 7", "s1", "5");
		dialog.show();
		// The spinner is found by its numeric view id; the assertion fixes seven entries, with the
		// custom option last at index 6.
		Spinner amounts = (Spinner) dialog.findViewById(0x2202);
		List<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < amounts.getCount(); i++)
			shown.add(amounts.getItemAtPosition(i));
		assertEquals("[10, 20, 50, 100, 200, 500, 其他]", shown.toString());
		// Idling the main looper delivers the selection callback, so the custom field is already
		// visible when the caller checks it.
		amounts.setSelection(6);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return amounts;
	}

	private static EditText custom(Spinner amounts) {
		// The custom field is the third child (index 2) of the spinner's parent layout, so this
		// lookup depends on the dialog's child order.
		return (EditText) ((ViewGroup) amounts.getParent()).getChildAt(2);
	}

	@Test
	public void rechargeOfACustomAmountOpensTheShopWhichOrdersIt() throws Exception {
		Spinner amounts = recharge();
		assertEquals(View.VISIBLE, custom(amounts).getVisibility());
		// The padded text still yields a price of 30 below, so the dialog trims the input before
		// parsing it.
		custom(amounts).setText(" 30 ");
		// Presses the dialog's confirm button, which is found from the root view by its numeric
		// id.
		amounts.getRootView().findViewById(2049).performClick();
		Intent shop = shadowOf(game).getNextStartedActivity();
		assertEquals(PurchageActivity.class.getName(), shop.getComponent().getClassName());
		// The shop intent carries product type 3 and an item priced at the typed amount; extraInfo
		// is JSON that echoes the role, server id and product id given to the dialog.
		assertEquals(3, shop.getIntExtra("product_type", 0));
		Item item = (Item) shop.getSerializableExtra("item");
		assertEquals(30f, item.product.price, 0f);
		assertEquals("虚拟币充值", item.product.name);
		JSONObject extra = new JSONObject(shop.getStringExtra("extraInfo"));
		assertEquals("role 7|s1|5", extra.getString("extral_info") + "|" + extra.getString("serverId") + "|" + extra.getString("product_id"));
		// The recharge dialog and the shop intent were checked without a session; the order click
		// below runs after login.
		login();
		PurchageActivity screen = Robolectric.buildActivity(PurchageActivity.class, shop).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// Clicks the third child of the shop's content layout; the wait holds until the server has
		// the order and the screen has started its payment activity.
		layout.getChildAt(2).performClick();
		waitFor(() -> !server.orders().isEmpty() && shadowOf(screen).peekNextStartedActivity() != null);
		Map<String, String> order = server.orders().get(0);
		// Price and total both equal the 30 entered, and product id 5 comes from the dialog's
		// constructor.
		assertEquals("5|30.0|30.0", order.get("product_id") + "|" + order.get("price") + "|" + order.get("total"));
		assertTrue(order.get("extra").contains("s1"));
		// The delegate is set before the payment screen runs, so the purchase result lands in
		// heard.
		PaymentAPI.getInstance(game).setDelegate(new PaymentDelegate() {
			public void onProductPurchased(PayableProduct p, String info, String extra, String orderId) { heard.add(info + "|" + extra + "|" + orderId); }
			public void onProductPurchased(PayableProduct p) { }
			public void onProductPurchaseFailed(PayableProduct p, PaymentError e) { }
			public void onProductConsumed(PayableProduct p) { }
			public void onProductConsumeFailed(PayableProduct p, PaymentError e) { }
			public void onProductsSynced(List<PayableProduct> l) { }
			public void onProductsSyncFailed(PaymentError e) { }
		});
		// setPaid(true) makes the payment screen below end as paid.
		GameInterface.setPaid(true);
		Intent pay = shadowOf(screen).getNextStartedActivity();
		DGCPaymentActivity payScreen = Robolectric.buildActivity(DGCPaymentActivity.class, pay).setup().get();
		waitFor(() -> payScreen.isFinishing());
		// The pay screen's result code and intent are handed back to the shop by hand. The shop
		// then calls the delegate with role, server id and the server's order id.
		shadowOf(screen).receiveResult(pay, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
		assertEquals("[role 7|s1|" + order.get("id") + "]", heard.toString());
	}

	@Test
	public void rechargeRefusesAnEmptyOrInvalidCustomAmount() throws Exception {
		Spinner amounts = recharge();
		// An empty text and one containing a letter O both count as invalid. Each time, the error
		// toast shows, the field is cleared, and no shop activity is started.
		for (String text : new String[] { "", "3O" }) {
			custom(amounts).setText(text);
			amounts.getRootView().findViewById(2049).performClick();
			assertEquals("请输入正确的数字！", ShadowToast.getTextOfLatestToast());
			assertEquals("", custom(amounts).getText().toString());
			assertNull(shadowOf(game).getNextStartedActivity());
		}
	}

	/** A paid activation whose order cannot be sent (no session): saved, then sent after login. */
	private void paidOfflineActivation() throws Exception {
		start();
		// A connected wifi network is set up, yet nobody is logged in, so the order cannot be sent
		// and is kept as pending instead.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		GameInterface.setPaid(true);
		// Pays for the first product in the list; the pending row must then hold product 1,
		// quantity 1, type 2 and price 4.0.
		new ActiveWrapper(game, PaymentAPI.getInstance(game).productsList().get(0)).startPayment();
		waitFor(() -> !OrderSaver.getInstance(game).getPendingOrders().isEmpty());
		Map<String, String> row = OrderSaver.getInstance(game).getPendingOrders().get(0);
		assertEquals("1|1|2|4.0", row.get("product_id") + "|" + row.get("quantity") + "|" + row.get("type") + "|" + row.get("price"));
	}

	@Test
	public void offlineOrderIsSavedAndSentAfterTheNextLogin() throws Exception {
		paidOfflineActivation();
		login();
		// Logging in sends the pending orders, and the wait holds until the queue is empty.
		waitFor(() -> OrderSaver.getInstance(game).getPendingOrders().isEmpty());
		Map<String, String> pay = server.payments().get(0);
		// The reported payment repeats the saved row and adds recharge 4.0 and channel 1;
		// paymethod is empty, so the string ends with a separator.
		assertEquals("1|1|2|4.0|4.0|1|", pay.get("product_id") + "|" + pay.get("quantity") + "|" + pay.get("type") + "|"
				+ pay.get("price") + "|" + pay.get("recharge") + "|" + pay.get("channel_id") + "|" + pay.get("paymethod"));
		waitFor(() -> game.getSharedPreferences("dgc_offline_orders", 0).getAll().isEmpty()); // reported
	}

	@Test
	public void offlineOrderTheServerDropsIsDeleted() throws Exception {
		paidOfflineActivation();
		// Once product 1 is dropped, the server records no payment, yet the pending row and its
		// preference copy are still removed after login.
		server.dropProduct("1");
		login();
		waitFor(() -> OrderSaver.getInstance(game).getPendingOrders().isEmpty());
		assertTrue(server.payments().isEmpty());
		assertTrue(game.getSharedPreferences("dgc_offline_orders", 0).getAll().isEmpty());
	}

	/**
	 * Shares heard with the payment delegate; a success adds the identifier and count, a failure
	 * adds its message.
	 */
	private final DGC.RedeemListener listener = new DGC.RedeemListener() {
		public void onRedeemSucceed(PayableProduct product) { heard.add(product.identifier + " x" + product.count); }
		public void onRedeemFail(String message) { heard.add(message); }
	};

	/** Enters the code in the redeem dialog and presses OK. */
	private void redeem(String code) {
		sdk.showRedeemDialog(game, listener);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		// With the first seven characters the OK button stays disabled; the full eight-character
		// code enables it.
		input.setText(code.substring(0, 7));
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		input.setText(code);
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void redeemAKnownCodeAddsTheProduct() throws Exception {
		start();
		login();
		// The code is registered under this game's id, so the redeem is accepted.
		server.addRedeemCode("GOLD2024", "gold_pack", StandInServer.GAME_ID);
		redeem("GOLD2024");
		waitFor(() -> !heard.isEmpty());
		assertEquals("[gold_pack x1]", heard.toString());
		// The product at index 1 of the list is expected to be the redeemed one, and its count is
		// now 1.
		assertEquals(1, PaymentAPI.getInstance(game).productsList().get(1).itemCount);
	}

	@Test
	public void redeemErrorsShowTheirTexts() throws Exception {
		start();
		login();
		server.addRedeemCode("OTHER001", "gold_pack", "999");
		// A null text marks the case that ends in the listener rather than an alert. The code
		// registered for game 999 fails through the listener; a second try with it shows an alert
		// with a different message.
		String[][] cases = { { "NOSUCH01", "兑换码不存在" }, { "OTHER001", null }, { "OTHER001", "您已经拥有该兑换码所对应道具" } };
		for (String[] c : cases) {
			redeem(c[0]);
			if (c[1] == null) {
				waitFor(() -> !heard.isEmpty());
				assertEquals("[兑换道具失败，不能兑换其他游戏的道具]", heard.toString());
				continue;
			}
			// Alert cases are waited for by matching the latest alert's message text.
			waitFor(() -> c[1].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		}
		// None of the failed redeems added to the product at index 1.
		assertEquals(0, PaymentAPI.getInstance(game).productsList().get(1).itemCount);
	}
}
