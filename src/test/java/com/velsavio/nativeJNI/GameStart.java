/*
 * An abstract Robolectric test whose single test method starts the launcher activity the subclass
 * names, then walks the SDK's screens in a fixed order, printing what each shows. The order
 * matters: account logs in first, and later steps rely on that session; payment makes Rec the
 * payment delegate. await runs an action and returns either the text Rec wrote to heard or the
 * message of a newly shown alert, so each step can print its result however it ends. views, texts
 * and withText walk a window's view tree to read or find text.
 */
package com.velsavio.nativeJNI;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.talvetro.SdkTest;
import com.talvetro.gamecenter.*;
import com.talvetro.gamecenter.payment.*;
import com.talvetro.gamecenter.resource.*;
import com.talvetro.gamecenter.ui.*;
import com.talvetro.gc.DGCInternal;
import com.talvetro.lib.internal.HttpClient;
import com.talvetro.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.zip.*;

/**
 * The README's start: the stand-in server, then one build's launcher activity under Robolectric,
 * then the SDK entries the game calls, printing what each screen shows.
 */
public abstract class GameStart extends SdkTest {
	/**
	 * Subclasses name the launcher class; it must extend cocojava, whose fields start() prints.
	 */
	protected abstract Class<? extends cocojava> launcher();

	/**
	 * The last callback text Rec wrote; await clears it before each action.
	 */
	private String heard;
	private final Rec rec = new Rec();
	private cocojava game;
	private DGCInternal sdk;

	@Test
	public void start() throws Exception {
		game = Robolectric.buildActivity(launcher()).setup().get();
		sdk = DGCInternal.getInstance();
		print("stand-in server at " + HttpClient.baseUrl);
		print("started " + launcher().getName());
		// Only landscape is told apart; any other orientation prints as other.
		print("  orientation: " + (game.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape" : "other"));
		print("  design size: " + game.mINGAME_WIDTH + "x" + game.mINGAME_HEIGHT + ", scale " + game.mINGAME_SCALE
				+ ", retina " + game.mHAS_RETINA + ", ads " + game.mUSE_ADS + ", music " + game.backgroundMusicEnabled);
		print("  full-version drawable " + game.getFullVersionGameImageId() + " = 0x" + Integer.toHexString(game.getFullVersionImageId()));
		print("  SDK set up with app key " + sdk.getAppId() + ", channel " + sdk.getChannelId());
		account();
		payment();
		rechargeAndRedeem();
		feedbackExitWeb();
		socialAndCountdown();
		analyticsAndUpdate();
	}

	private void account() throws Exception {
		// Quick login first (button 1, no name); then a new account signs in through button 0.
		login(1, null, null);
		server.addAccount("player01", "secret1");
		login(0, "player01", "secret1");
	}

	private void payment() throws Exception {
		PaymentAPI api = PaymentAPI.getInstance(game);
		// The product at index 0 is used as the full-version product.
		Item full = api.productsList().get(0);
		print("activation of " + full.product.name + " (" + full.product.price + "元), active: " + sdk.isActive());
		new ActiveWrapper(game, full).startPayment();
		// The latest dialog right after startPayment is the billing view; its showing state is
		// captured before the wait for it to close.
		Dialog billing = ShadowDialog.getLatestDialog();
		String shown = "  pay=" + sdk.getConfig("pay") + ": billing view shown " + billing.isShowing();
		waitFor(() -> !billing.isShowing());
		print(shown + ", answered unpaid and closed; active: " + sdk.isActive());
		new PaymentConfirmDialog(game, full).show();
		// idle(0) runs pending main-looper tasks, so the confirm dialog's views are in place
		// before their texts are read.
		idle(0);
		print("confirm dialog:" + texts(ShadowDialog.getLatestDialog().getWindow()));
		// Rec becomes the delegate before the purchase, so the purchase callbacks fill heard.
		api.setDelegate(rec);
		api.purchaseProduct(game, "gold_pack");
		PurchageActivity shop = open(PurchageActivity.class, next());
		print("shop:" + texts(shop.getWindow()));
		// The pay option is found by its visible text; the next started intent carries the order
		// id used to look up the order on the server.
		withText(shop.getWindow(), "话费支付").performClick();
		Intent payment = next();
		print("  话费支付: order on the server " + server.order(payment.getStringExtra("order.id")));
		DGCPaymentActivity pay = open(DGCPaymentActivity.class, payment);
		waitFor(() -> pay.isFinishing());
		// The pay screen's result is passed back to the shop by hand, and await returns what the
		// delegate then heard.
		print("  China Mobile pay screen closed " + (shadowOf(pay).getResultCode() == Activity.RESULT_OK ? "paid" : "unpaid") + ", game told: "
				+ await(() -> shadowOf(shop).receiveResult(payment, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent()))
				+ "; shop closed: " + shop.isFinishing());
	}

	private void rechargeAndRedeem() throws Exception {
		RechargeDialog recharge = new RechargeDialog(game, "role 7", "s1", "5");
		recharge.show();
		Spinner amounts = (Spinner) recharge.findViewById(0x2202);
		String items = "";
		for (int i = 0; i < amounts.getCount(); i++)
			items += " " + amounts.getItemAtPosition(i);
		print("recharge dialog:" + texts(recharge.getWindow()) + "; 面额" + items);
		// Selects the amount at index 3; idling delivers the selection before the confirm button
		// is clicked.
		amounts.setSelection(3);
		idle(0);
		recharge.findViewById(2049).performClick();
		Intent shop = next();
		Item item = (Item) shop.getSerializableExtra("item");
		print("  充值 " + amounts.getSelectedItem() + " opens " + shop.getComponent().getShortClassName() + ", product_type "
				+ shop.getIntExtra("product_type", 0) + ", " + item.product.name + " " + item.product.price + "元, " + shop.getStringExtra("extraInfo"));
		server.addRedeemCode("GOLD2024", "gold_pack", StandInServer.GAME_ID);
		// A known code, then an unknown one: one ends in a listener callback, the other possibly
		// in an alert, and await prints whichever comes.
		for (String code : new String[] { "GOLD2024", "NOSUCH01" }) {
			sdk.showRedeemDialog(game, rec);
			Button ok = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
			((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(code);
			// The button is read after the code is typed, because typing changes whether it is
			// enabled.
			print("redeem dialog: code " + code + ", " + ok.getText() + " enabled " + ok.isEnabled() + ": " + await(ok::performClick));
		}
	}

	private void feedbackExitWeb() throws Exception {
		// With no intent given, open has the game start the activity and builds it from that
		// started intent.
		SkynetFeedbackActivity feedback = open(SkynetFeedbackActivity.class, null);
		View submit = feedback.findViewById(810);
		print("feedback:" + texts(feedback.getWindow()) + "; 提交 enabled " + submit.isEnabled());
		((EditText) withText(feedback.getWindow(), "")).setText("关卡太难了，希望增加存档");
		print("  text typed, 提交 enabled " + submit.isEnabled());
		submit.performClick();
		waitFor(() -> feedback.isFinishing());
		print("  toast: " + ShadowToast.getTextOfLatestToast() + "; server keeps " + server.feedback());

		sdk.showExitGameDialog(game);
		Dialog exit = ShadowDialog.getLatestDialog();
		print("exit dialog:" + texts(exit.getWindow()));
		// Cancel is found by the SDK's own string for it, not by a fixed text.
		withText(exit.getWindow(), sdk.getString("CANCEL")).performClick();
		print("  cancel clicked, dialog showing: " + exit.isShowing());

		new File(ResourceDirs.getResourceDir()).mkdirs();
		// The page is written before the page activity opens; the print below shows which URL the
		// page loaded.
		Files.write(Paths.get(ResourceDirs.getResourceDir(), "index.html"), "<html><body>活动</body></html>".getBytes("UTF-8"));
		WebPageActivity page = open(WebPageActivity.class, null);
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		// The WebView is not in content right away, so the code waits for a child before taking
		// it.
		waitFor(() -> content.getChildCount() > 0);
		WebView web = (WebView) content.getChildAt(0);
		print("web page: " + shadowOf(web).getLastLoadedUrl() + ", JavaScript name DGCNative: " + (shadowOf(web).getJavascriptInterface("DGCNative") != null));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// DGC: links carry URI-encoded JSON that names an action: alert shows a dialog with the
		// given title and message, and returnGame is followed by a check that the page is
		// finishing.
		client.shouldOverrideUrlLoading(web, "DGC:" + Uri.encode("{'actionName':'alert','title':'公告','message':'新关卡已开放'}"));
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		print("  page alert: " + alert.getTitle() + " - " + alert.getMessage());
		client.shouldOverrideUrlLoading(web, "DGC:" + Uri.encode("{'actionName':'returnGame'}"));
		print("  returnGame: page finishing " + page.isFinishing());
	}

	private void socialAndCountdown() throws Exception {
		// me is the player logged in by account(); bob follows me, so adding bob should make them
		// bilateral friends.
		String me = sdk.getMyId(), bob = server.addAccount("bob", "pw");
		server.follow(bob, me);
		server.setScore(me, "lb1", 1234);
		print("social, as player " + me + ": add friend bob " + await(() -> sdk.addFriend(bob, rec)) + "; bilateral friends "
				+ await(() -> sdk.getBilateral(rec)) + "; add friend 999 " + await(() -> sdk.addFriend("999", rec)));
		print("  post message " + await(() -> sdk.postMessage("hello from Siege Hero", rec)) + "; score on lb1 " + await(() -> sdk.getPlayerScore("lb1", rec)));
		// 60 s with 15 s idle leaves 45; a 10 s pause keeps it, and 5 more seconds leave 40.
		sdk.startCountdown(60000);
		idle(15);
		print("timed play: 60 s limit, after 15 s " + sdk.getTimeLeft() / 1000 + " s left");
		sdk.pauseCountdown();
		idle(10);
		sdk.resumeCountdown();
		idle(5);
		print("  paused 10 s, resumed 5 s: " + sdk.getTimeLeft() / 1000 + " s left");
	}

	private void analyticsAndUpdate() throws Exception {
		// Stats are sent asynchronously; the wait holds until at least one post has arrived.
		waitFor(() -> !server.statsPosts().isEmpty());
		print("stats posts received at " + sdk.getConfig("stats_url") + ":");
		// Posts are joined and then split on ';', so a post holding several records prints one
		// record per line.
		for (String post : String.join(";", server.statsPosts()).split(";"))
			print("  " + post);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("chat_btn_close.png"));
			out.write(game.getAssets().open("dgc/chat_ledou_logo.png").readAllBytes());
		}
		server.addResourceVersion("1.1", zip.toByteArray());
		// A last check a day ago makes the new launcher activity below check again, and it finds
		// 1.1.
		sdk.putLongPreference("key_update_version", System.currentTimeMillis() - 86400000L);
		Robolectric.buildActivity(launcher()).setup();
		waitFor(() -> !sdk.isResLoading());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		print("resource update: " + shadowOf(dialog).getTitle() + " " + dialog.getProgress() + "%, res_version " + sdk.getPreference("res_version") + ", files "
				+ Arrays.toString(new File(ResourceDirs.getResourceDir()).list()) + ", chat_btn_close.png " + sdk.loadDrawable("chat_btn_close.png").getIntrinsicWidth() + " px");
	}

	/** Opens the account dialog as the game does, fills it when given a name, clicks 登录 (0) or 快速登录 (1). */
	private void login(int button, String name, String password) throws Exception {
		// The previous dialog is remembered, so the wait targets the newly shown account dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		sdk.showLoginDialog(game, "skynet", rec);
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		print("account dialog:" + texts(dialog.getWindow()));
		// The fields and the button row are found by numeric ids; the row's child at index button
		// is the one clicked.
		EditText user = (EditText) dialog.findViewById(122), pass = (EditText) dialog.findViewById(132);
		if (name != null) {
			user.setText(name);
			pass.setText(password);
		}
		TextView click = (TextView) ((ViewGroup) dialog.findViewById(141)).getChildAt(button);
		String result = await(click::performClick);
		print("  " + click.getText() + " as " + user.getText() + " / " + pass.getText() + ": " + result + "; dialog showing " + dialog.isShowing());
	}

	/** Runs the action, then waits for what the game hears back or a new alert. */
	private String await(Runnable action) throws Exception {
		heard = null;
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		waitFor(() -> heard != null || ShadowAlertDialog.getLatestAlertDialog() != before);
		// heard wins if both happened; otherwise the newer alert's message is returned with an
		// alert prefix.
		return heard != null ? heard : "alert " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	private Intent next() throws Exception {
		// The wait is needed because the activity may be started after a background step, not
		// right away.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}

	/** Sets up the activity of that intent; without one, the game starts it first. */
	private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		if (intent == null)
			game.startActivity(new Intent(game, type));
		return Robolectric.buildActivity(type, intent != null ? intent : next()).setup().get();
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static List<View> views(View root) {
		// Depth first, with the root before its children in their order; a view that is not a
		// group yields a list of just itself.
		List<View> all = new ArrayList<>(Collections.singletonList(root));
		for (int c = 0; root instanceof ViewGroup && c < ((ViewGroup) root).getChildCount(); c++)
			all.addAll(views(((ViewGroup) root).getChildAt(c)));
		return all;
	}

	/** " [text]" (or the hint of an empty field) of each visible TextView. */
	static String texts(Window window) {
		String texts = "";
		for (View v : views(window.getDecorView()))
			if (v instanceof TextView && v.isShown())
				texts += " [" + (((TextView) v).length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint()) + "]";
		// An empty field with no hint prints as [null], which is dropped here.
		return texts.replace(" [null]", "");
	}

	/**
	 * Returns the first TextView in tree order whose text equals the given one; an empty string
	 * matches an empty field, and if nothing matches the test fails.
	 */
	private static View withText(Window window, String text) {
		for (View v : views(window.getDecorView()))
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
				return v;
		throw new AssertionError("no view with text " + text);
	}

	protected static void print(String line) {
		System.out.println(line);
	}

	/**
	 * One object serves as payment delegate, login listener, redeem listener and social callback,
	 * so every step can pass it; callbacks the steps don't print leave heard untouched.
	 */
	private class Rec extends PaymentDelegate implements DGC.LoginListener, DGC.RedeemListener, DGC.addFriendCallback,
			DGC.getBilateralCallback, DGC.postMessageCallback, DGC.GetPlayerScoreCallback {
		public void onUserLoggedIn(Player p, String channel, String appId, String openId, String sessionId) {
			heard = "logged in " + p.nickname + " (player " + p.id + "), " + channel + ", openId " + openId;
		}
		public void onLoginCanceled() { }
		public void onProductPurchased(PayableProduct p) { heard = "bought " + p.identifier + " x" + p.count; }
		public void onProductPurchaseFailed(PayableProduct p, PaymentError e) { heard = p.identifier + " not bought, error " + e.code; }
		public void onProductConsumed(PayableProduct p) { }
		public void onProductConsumeFailed(PayableProduct p, PaymentError e) { }
		public void onProductsSynced(List<PayableProduct> l) { }
		public void onProductsSyncFailed(PaymentError e) { }
		public void onRedeemSucceed(PayableProduct p) { heard = "redeemed " + p.identifier + " x" + p.count; }
		public void onRedeemFail(String m) { heard = "redeem failed: " + m; }
		public void onFriendAdded() { heard = "added"; }
		/**
		 * Prints the list size, plus the first nickname when the list is not empty.
		 */
		public void onBilateralGot(PlayerList list) { heard = list.size() + (list.isEmpty() ? "" : ", first " + list.get(0).nickname); }
		public void onMessagePost() { heard = "posted"; }
		public void onScoreFetched(long score) { heard = "" + score; }
		public void onScoreFetchFail(String m) { heard = "failed: " + m; }
		public void onFailed(String m) { heard = "failed: " + m; }
	}
}
