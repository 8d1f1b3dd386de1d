/*
 * Exercises the feedback activity, the exit activity and exit dialog, and the web page activity,
 * whose script bridge and link handling lead to native actions. Each test first starts the game
 * activity through startGame, then builds the screen under test. Results are read from the test
 * server, toasts, logs and Robolectric's record of started intents and killed processes. child
 * walks numeric child indexes from the content view, so its paths follow the exact layouts the
 * screens build. openPage, js and follow form one chain: the page opens during an auto login,
 * script messages pass through the registered bridge on a worker thread, and URLs pass through the
 * page's WebViewClient.
 */
package com.talvetro.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.talvetro.SdkTest;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FeedbackExitWebTest extends SdkTest {
	/**
	 * Callback events in arrival order; the exit tests compare its string form.
	 */
	private final List<String> heard = new ArrayList<String>();

	private DGCInternal startGame() {
		// The activity is built only for its side effects and is not kept; the SDK instance is
		// fetched afterwards.
		Robolectric.buildActivity(com.velsavio.siegeherofree.SiegeHeroActivity.class).setup();
		return DGCInternal.getInstance();
	}

	/** The view at that path of child indexes under the window's content. */
	private static View child(Object owner, int... path) {
		// Both branches start from android.R.id.content, so paths are relative to the layout set
		// on the window; every index but the last must land on a ViewGroup.
		View v = owner instanceof Activity ? ((Activity) owner).findViewById(android.R.id.content)
				: ((Dialog) owner).findViewById(android.R.id.content);
		for (int i : path)
			v = ((ViewGroup) v).getChildAt(i);
		return v;
	}

	private SkynetFeedbackActivity feedback(String text) {
		startGame();
		SkynetFeedbackActivity screen = Robolectric.buildActivity(SkynetFeedbackActivity.class).setup().get();
		// The send button 810 starts disabled while the text is empty.
		assertFalse(screen.findViewById(810).isEnabled());
		((EditText) child(screen, 0, 1)).setText(text);
		return screen;
	}

	@Test
	public void feedbackPostsTheTextThenThanksAndCloses() throws Exception {
		SkynetFeedbackActivity screen = feedback("很好玩的游戏");
		assertTrue(screen.findViewById(810).isEnabled());
		screen.findViewById(810).performClick();
		// The wait needs both the finish and the success toast, because the server's reply comes
		// after the click.
		waitFor(() -> screen.isFinishing() && "反馈成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("很好玩的游戏", server.feedback().get(0).get("desc"));
		// The server records the text under desc, with a type of "0".
		assertEquals("0", server.feedback().get(0).get("type"));
	}

	@Test
	public void feedbackUnderFiveCharactersCannotBeSentAndCloseSendsNothing() throws Exception {
		SkynetFeedbackActivity screen = feedback("好玩好玩");
		// Four characters leave 810 disabled, while five spaces in the next test enable it, so the
		// length rule counts characters without trimming.
		assertFalse(screen.findViewById(810).isEnabled());
		// Path 0,0,1 is the close control; closing finishes the screen without a post.
		child(screen, 0, 0, 1).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(server.feedback().isEmpty());
	}

	@Test
	public void feedbackRefusedByTheServerShowsItsText() throws Exception {
		SkynetFeedbackActivity screen = feedback("     ");
		screen.findViewById(810).performClick();
		// Whitespace passes the local length rule but the server refuses it; its refusal text
		// becomes the toast and the screen still finishes.
		waitFor(() -> screen.isFinishing() && "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.feedback().isEmpty());
	}

	@Test
	public void exitScreenFinishesThenTellsTheGame() throws Exception {
		// The exit callback is set before each SkynetExitActivity is built, so each screen's alert
		// reports to it.
		startGame().setExitCallback(new DGC.ExitCallback() {
			public void onConfirmExit() { heard.add("confirm"); }
			public void onCancelExit() { heard.add("cancel"); }
		});
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			SkynetExitActivity screen = Robolectric.buildActivity(SkynetExitActivity.class).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			// Idling the main looper runs what the click posted, so the finish and the callback
			// have happened before the asserts.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.isFinishing());
		}
		// Positive reported confirm and negative reported cancel, each once, in loop order.
		assertEquals("[confirm, cancel]", heard.toString());
	}

	@Test
	public void exitDialogCancelKeepsPlayingAndConfirmEndsTheProcess() throws Exception {
		DGCInternal sdk = startGame();
		sdk.setListener(new DGC.GameListener() {
			public void onUserLoggedIn(Player player) {}
			public void onUserLoggedIn() {}
			public void onSinaStatusUpdateFailed(String message) {}
			public void onClickExitGameAlert(boolean exit) { heard.add("exit " + exit); }
		});
		// Under path 0,1, child 1 reports false and leaves the process alone, and child 0 reports
		// true and kills it, as the wasKilled check shows.
		for (int button : new int[] { 1, 0 }) {
			// Each pass opens a new ExitGameDialog on the SDK's current activity, and either
			// button dismisses it.
			sdk.showExitGameDialog(sdk.getCurrentActivity());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof ExitGameDialog);
			child(dialog, 0, 1, button).performClick();
			assertFalse(dialog.isShowing());
			// Robolectric's Process.killProcess records the pid instead of ending the JVM.
			assertEquals(button == 0, ShadowProcess.wasKilled(Process.myPid()));
		}
		assertEquals("[exit false, exit true]", heard.toString());
	}

	/** Opens the web page while the SDK is still logging in; returns it once the page is loaded. */
	private WebPageActivity openPage() throws Exception {
		// autoLogin is started before the page is built so that the loading dialog is still
		// showing; the wait then needs both the created web view and the finished loading.
		startGame().autoLogin();
		WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class).setup().get();
		assertTrue(page.loadingDialog.isShowing());
		waitFor(() -> page.mWebView != null && !DGCInternal.getInstance().isLoading());
		// Only then is index.html under ResourceDirs' root URL loaded.
		assertEquals(ResourceDirs.getRootUrl() + "index.html", shadowOf(page.mWebView).getLastLoadedUrl());
		return page;
	}

	/** A call of the page's script, made on another thread as the WebView's bridge does. */
	private static void js(WebPageActivity page, String message) throws Exception {
		// The bridge is the object registered as DGCNative; dispatching from a new thread, joining
		// it and idling the main looper runs any UI work it posted before the caller asserts.
		NativeObject bridge = (NativeObject) shadowOf(page.mWebView).getJavascriptInterface("DGCNative");
		Thread thread = new Thread(() -> bridge.dispatch(message));
		thread.start();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void webPageWaitsForLoadingThenItsScriptReachesTheActions() throws Exception {
		WebPageActivity page = openPage();
		// Each message is a JSON object whose actionName picks the action; other fields such as
		// title, message and callback carry its arguments.
		js(page, "{\"actionName\":\"dismiss\"}");
		assertFalse(page.loadingDialog.isShowing());
		js(page, "{\"actionName\":\"log\",\"message\":\"page ready\"}");
		// log writes the message under the WEBUI tag.
		assertEquals("page ready", ShadowLog.getLogsForTag("WEBUI").get(0).msg);
		js(page, "{\"actionName\":\"alert\",\"title\":\"提示\",\"message\":\"你好\"}");
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("提示", alert.getTitle().toString());
		assertEquals("你好", alert.getMessage().toString());
		assertFalse(page.isFinishing());
		// returnGame finishes the page.
		js(page, "{\"actionName\":\"returnGame\"}");
		assertTrue(page.isFinishing());
	}

	@Test
	public void webPageTitleDeviceInfoAndUnknownActions() throws Exception {
		WebPageActivity page = openPage();
		js(page, "{\"actionName\":\"changeTitle\",\"title\":\"活动\"}");
		assertEquals("活动", page.getTitle().toString());
		// getDeviceInfo answers by loading a javascript: URL that calls the named callback with a
		// JSON object, which here reports network mobile.
		js(page, "{\"actionName\":\"getDeviceInfo\",\"callback\":\"onInfo\"}");
		String call = shadowOf(page.mWebView).getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:onInfo({") && call.contains("\"network\":\"mobile\""));
		// An unknown action is only logged under WebNav and leaves the page open.
		js(page, "{\"actionName\":\"fly\"}");
		assertTrue(ShadowLog.getLogsForTag("WebNav").toString().contains("UNHANDLED ACTION: fly"));
		assertFalse(page.isFinishing());
	}

	private static Intent follow(WebPageActivity page, String url) {
		WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page.mWebView, url));
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the next started intent, or null when the URL started nothing.
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void webPageLinksGoToBrowserDownloadPhoneMailAndDispatch() throws Exception {
		WebPageActivity page = openPage();
		assertFalse(page.mWebView.getSettings().getAllowUniversalAccessFromFileURLs()); // file pages reach no other origin
		Intent browser = follow(page, "http://127.0.0.1:18480/pay/1");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:18480/pay/1", browser.getDataString());

		// With storage mounted and a mobile network, an .apk link starts nothing and first asks in
		// a dialog whose message names the network's extra info.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager network = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network.getActiveNetworkInfo()).setExtraInfo("cmnet");
		assertNull(follow(page, "http://127.0.0.1:18480/files/game.apk"));
		AlertDialog offWifi = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offWifi).getMessage().toString().startsWith("当前网络为cmnet"));
		assertEquals("下载", offWifi.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		Intent dial = follow(page, "tel:10086");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// A mailto link is wrapped in a chooser whose EXTRA_INTENT carries the original address.
		Intent mail = follow(page, "mailto:help@example.com");
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals("mailto:help@example.com", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		// A dgc: URL carries an encoded action message that is dispatched like a script call, so
		// returnGame finishes the page and nothing is started.
		assertNull(follow(page, "dgc:" + Uri.encode("{\"actionName\":\"returnGame\"}")));
		assertTrue(page.isFinishing());
	}
}
