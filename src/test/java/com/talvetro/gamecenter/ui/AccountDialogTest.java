/*
 * Drives the account dialog that showLoginDialog opens through password login, quick login with a
 * generated account, registration, account modification and web login, and checks each result
 * against the test server, the SDK's preferences and OrderSaver. Each test opens the dialog with
 * open(), whose listener appends one space-separated line to logins per onUserLoggedIn call.
 * loggedIn and openId read those lines back by index, so they must be called in login order. fill,
 * click and text reach views by numeric id. toastAfter clears the toast record before clicking, so
 * it returns only a toast that this click caused.
 */
package com.talvetro.gamecenter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.talvetro.SdkTest;
import com.talvetro.config.assets.AssetConfig;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.data.OrderSaver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.*;
import java.util.regex.*;

/** The account dialog as the game opens it (DGCInternal.showLoginDialog), against the stand-in server. */
public class AccountDialogTest extends SdkTest {
	/**
	 * Grows only through the listener in open(); loggedIn(count, ...) waits for its size to equal
	 * count, so each test must expect its logins one at a time and in order.
	 */
	private final List<String> logins = new ArrayList<>(); // "nickname channel appId openId sessionId"
	private Activity activity;
	private DGCInternal sdk;

	@Before
	public void startGame() {
		// setup() takes the activity through create, start and resume, and the activity is the
		// context that every dialog in these tests is shown on.
		activity = Robolectric.buildActivity(com.velsavio.siegeherofree.SiegeHeroActivity.class).setup().get();
		sdk = DGCInternal.getInstance();
	}

	private AccountDialog open() throws Exception {
		// The latest dialog is recorded before the call so the wait below can tell a newly shown
		// dialog from one an earlier open() left behind; after a login that older dialog is
		// dismissed but stays the latest until another is shown.
		Dialog before = ShadowDialog.getLatestDialog();
		sdk.showLoginDialog(activity, "qq", new DGC.LoginListener() {
			public void onUserLoggedIn(Player p, String channel, String appId, String openId, String sessionId) {
				logins.add(p.nickname + " " + channel + " " + appId + " " + openId + " " + sessionId);
			}

			public void onLoginCanceled() {
			}
		});
		// The wait needs a different dialog that is also showing; the cast then fails if
		// showLoginDialog showed some other dialog type.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return (AccountDialog) ShadowDialog.getLatestDialog();
	}

	private static void fill(Dialog d, Object... idText) {
		// Arguments come in id/text pairs: with (122, "player01", 132, "secret1") the loop runs
		// for i = 0 and i = 2, and an odd count throws ArrayIndexOutOfBoundsException on the last
		// pair.
		for (int i = 0; i < idText.length; i += 2)
			((EditText) d.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}

	private static void click(Dialog d, int id, int child) {
		View v = d.findViewById(id);
		(child < 0 ? v : ((ViewGroup) v).getChildAt(child)).performClick();
	}

	private static String text(Dialog d, int id) {
		return ((EditText) d.findViewById(id)).getText().toString();
	}

	private void loggedIn(int count, String nickname) throws Exception {
		waitFor(() -> logins.size() == count);
		// The pattern fixes the channel and app id and only shapes the rest: the open id is "o"
		// plus word characters and the session id is word characters, so the nickname argument may
		// itself be a regex such as Ledou\\d+; the entry doubles as the failure message.
		assertTrue(logins.get(count - 1), logins.get(count - 1).matches(nickname + " qq YOUR_APP_KEY o\\w+ \\w+"));
	}

	private String openId(int i) {
		// Index 3 of the space-split entry is the open id; a nickname containing a space would
		// shift it.
		return logins.get(i).split(" ")[3];
	}

	private String toastAfter(Dialog d, int id, int child) throws Exception {
		// Clearing first makes the wait below end only on a toast from this click, not on one left
		// from an earlier step.
		ShadowToast.reset();
		click(d, id, child);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void logsInWithNameAndPasswordThenWithTheStoredAccount() throws Exception {
		String id = server.addAccount("player01", "secret1");
		sdk.postMessage("hi", null); // made while logged out: sent once the dialog has logged in
		AccountDialog d = open();
		fill(d, 122, "player01", 132, "secret1");
		click(d, 141, 0);
		loggedIn(1, "player01");
		assertFalse(d.isShowing());
		assertEquals(id, sdk.getMyId());
		// The wait ends on exactly one stored message, the post made before the login.
		waitFor(() -> server.messages().size() == 1);
		// Reopening after a login shows the remembered account: name filled in, the password
		// masked as six asterisks, and the second button of group 141 hidden.
		d = open();
		assertEquals("player01", text(d, 122));
		assertEquals("******", text(d, 132));
		assertEquals(View.GONE, ((ViewGroup) d.findViewById(141)).getChildAt(1).getVisibility());
		click(d, 141, 0);
		loggedIn(2, "player01");
		// The stored-account login succeeds without a second token request, so the token POST
		// appears exactly once across both logins.
		assertEquals(1, Collections.frequency(server.requests(), "POST /api/account/token"));
		// Both logins yield the same open id, so the stored account maps to the same player.
		assertEquals(openId(0), openId(1));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		server.addAccount("player01", "secret1");
		AccountDialog d = open();
		// With both fields empty the click yields only the empty-input toast, and no request is
		// needed to reject it.
		assertEquals(sdk.getString("chat_login_failed_empty"), toastAfter(d, 141, 0));
		fill(d, 122, "player01", 132, "wrong1");
		// A wrong password yields the server's failure text after chat_login_fail and a comma.
		assertEquals(sdk.getString("chat_login_fail") + ", 用户名或密码错误", toastAfter(d, 141, 0));
		// A failed login leaves the dialog open and the listener uncalled.
		assertTrue(d.isShowing());
		assertTrue(logins.isEmpty());
	}

	@Test
	public void quickLoginRegistersAGeneratedAccount() throws Exception {
		AccountDialog d = open();
		click(d, 141, 1);
		// The quick-login click fills both fields with a generated name and a six-digit password,
		// so they can be read back right after it.
		String name = text(d, 122), password = text(d, 132);
		assertTrue(name + "/" + password, name.matches("Ledou\\d{6}") && password.matches("\\d{6}"));
		loggedIn(1, name);
		Map<String, Object> player = server.player(server.playerIdOf(name));
		assertEquals(password, player.get("password"));
		assertEquals(false, player.get("has_password"));
		assertEquals(name, sdk.getPreference("automatically_generated_user_nickname"));
		// The server keeps the plain password with has_password false, while the preference holds
		// a different value that the SDK cipher decrypts back to that password.
		assertNotEquals(password, sdk.getPreference("automatically_generated_user_pwd"));
		assertEquals(password, sdk.getCipher().decrypt(sdk.getPreference("automatically_generated_user_pwd")));
	}

	@Test
	public void registersANewAccount() throws Exception {
		AccountDialog d = open();
		// Child 0 of topBar switches to the registration page, where field 112 takes the name and
		// 122 and 132 take the password and its repeat.
		d.topBar.getChildAt(0).performClick();
		fill(d, 112, "newbie1", 122, "secret1", 132, "secret1");
		// On this page 141 is clicked as a single view, hence child -1.
		click(d, 141, -1);
		loggedIn(1, "newbie1");
		assertEquals("secret1", server.player(server.playerIdOf("newbie1")).get("password"));
		assertEquals(true, server.player(server.playerIdOf("newbie1")).get("has_password"));
		// Registration also records the new name as the last account in OrderSaver.
		assertEquals("newbie1", OrderSaver.getInstance(activity).getLastAccount());
	}

	@Test
	public void registerRefusesInvalidInputAndATakenName() throws Exception {
		server.addAccount("taken01", "secret1");
		AccountDialog d = open();
		d.topBar.getChildAt(0).performClick();
		// Each row is name, password, repeat and the string key of the expected toast; all four
		// are rejected locally, which the request check after the loop confirms.
		String[][] cases = { { "", "secret1", "secret1", "chat_login_failed_empty" },
				{ "1abcde", "secret1", "secret1", "chat_register_username_invalid" },
				{ "abcdef", "secret1", "secret2", "chat_register_password_not_equal" },
				{ "abcdef", "abc", "abc", "chat_register_password_invalid" } };
		for (String[] c : cases) {
			fill(d, 112, c[0], 122, c[1], 132, c[2]);
			assertEquals(sdk.getString(c[3]), toastAfter(d, 141, -1));
		}
		assertFalse(server.requests().contains("POST /api/account/register"));
		fill(d, 112, "taken01", 122, "secret1", 132, "secret1");
		// A locally valid but taken name does reach the server, whose failure text follows
		// chat_login_fail.
		assertEquals(sdk.getString("chat_login_fail") + ", 用户名已存在", toastAfter(d, 141, -1));
		assertTrue(logins.isEmpty());
		// View 181 is absent on the registration page; a full back key press returns to the login
		// page, where it exists again, without closing the dialog.
		assertNull(d.findViewById(181));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isShowing()); // back returns to the login page
		assertNotNull(d.findViewById(181));
	}

	@Test
	public void modifiesAGeneratedAccountThenChangesThePassword() throws Exception {
		AccountDialog d = open();
		// Before any generated account exists, view 112 is invisible on the login page; after a
		// quick login it opens the modify page.
		assertEquals(View.INVISIBLE, d.findViewById(112).getVisibility());
		click(d, 141, 1);
		loggedIn(1, "Ledou\\d+");
		String id = sdk.getMyId();
		d = open();
		click(d, 112, -1);
		// On the modify page 32, 42 and 52 take the new login name, the new password and its
		// repeat, and child 0 of 61 submits.
		fill(d, 32, "hero001", 42, "newpass1", 52, "newpass1");
		click(d, 61, 0);
		loggedIn(2, "hero001");
		// The renamed account keeps its open id and server player id, and the generated-name
		// preference is removed.
		assertEquals(openId(0), openId(1));
		assertEquals("hero001", server.player(id).get("login_name"));
		assertEquals("newpass1", server.player(id).get("password"));
		assertNull(sdk.getPreference("automatically_generated_user_nickname"));
		d = open();
		click(d, 112, -1);
		// Once the account has a chosen name, field 32 is gone, 12 shows the current name and 22
		// takes the old password.
		assertEquals(View.GONE, d.findViewById(32).getVisibility());
		assertEquals("hero001", text(d, 12));
		fill(d, 22, "newpass1", 42, "newpass2", 52, "newpass2");
		click(d, 61, 0);
		loggedIn(3, "hero001");
		assertEquals("newpass2", server.player(id).get("password"));
	}

	/** Where the stand-in's callback page sends the web view next. */
	private static String callbackResult(WebView web) throws Exception {
		// The URL the web view last loaded is opened with redirects disabled, so the response's
		// Location header comes back as is; getHeaderField returns null when there is none.
		HttpURLConnection callback = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		callback.setInstanceFollowRedirects(false);
		return callback.getHeaderField("Location");
	}

	@Test
	public void logsInThroughQqSinaAndRenren() throws Exception {
		AccountDialog d = open();
		// View 181 opens the web login page in web view 142, loaded from the URL in the asset
		// config's social login settings.
		d.findViewById(181).performClick();
		WebView web = (WebView) d.findViewById(142);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals(new AssetConfig(activity).getSocialLogin().qqLoginUrl, page);
		// the page's form sends the QQ user to the Tencent callback address
		Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next());
		assertTrue(form.find());
		// without a QQ user the server's callback answers a failure: a toast, then the login page
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client intercepts the action URL, and callbackResult then fetches whatever URL the
		// web view last loaded.
		assertTrue(client.shouldOverrideUrlLoading(web, form.group(1)));
		ShadowToast.reset();
		assertTrue(client.shouldOverrideUrlLoading(web, callbackResult(web)));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(sdk.getString("chat_login_fail") + ", "));
		// After the failure the dialog is back on page 1, so clicking 181 again gives a fresh web
		// view and client.
		assertEquals(1, d.currentPage);
		d.findViewById(181).performClick();
		web = (WebView) d.findViewById(142);
		client = shadowOf(web).getWebViewClient();
		// Adding a user parameter makes the callback redirect to a custom-scheme result URL, which
		// the client also intercepts to finish the login under that user's name.
		assertTrue(client.shouldOverrideUrlLoading(web, form.group(1) + "?user=qq42"));
		String result = callbackResult(web);
		assertTrue(result, result.startsWith("skynet://sns/tencent_ok|"));
		assertTrue(client.shouldOverrideUrlLoading(web, result));
		loggedIn(1, "qq42");
		// An account bound to one web login logs in through button 161's page but is refused
		// through 171's, with the same text as a bad local password.
		server.bindSns(server.addAccount("weibo01", "secret1"), "sina"); // a Sina account, not a Renren one
		d = open();
		d.findViewById(161).performClick();
		fill(d, 122, "weibo01", 132, "secret1");
		click(d, 141, -1);
		loggedIn(2, "weibo01");
		d = open();
		d.findViewById(171).performClick();
		fill(d, 122, "weibo01", 132, "secret1");
		assertEquals(sdk.getString("chat_login_fail") + ", 用户名或密码错误", toastAfter(d, 141, -1));
	}
}
