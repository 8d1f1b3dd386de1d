/*
 * Runs a full auto login from a saved token across two sessions. The first session loads
 * achievements, leaderboards, config and the pay method list, calls both onUserLoggedIn methods,
 * runs a call queued beforehand and uploads a saved order. The second repeats only the callbacks
 * and the order upload. The heard list fixes the order of those callbacks, and the server's
 * request log counts fetches across both sessions.
 */
package com.talvetro.gc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.talvetro.SdkTest;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.data.OrderSaver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

/** Login without the dialog: DGCInternal.autoLogin() with the token a previous session saved. */
public class AutoLoginTest extends SdkTest {
	@Test
	public void autoLoginLoadsGameDataFlushesQueuedCallsAndUploadsPayments() throws Exception {
		Activity game = Robolectric.buildActivity(com.velsavio.siegeherofree.SiegeHeroActivity.class).setup().get();
		final DGCInternal sdk = DGCInternal.getInstance();
		server.addAccount("player01", "secret1");
		server.addAchievement("a1", "First blood");
		server.addLeaderboard("l1", "Top score");
		server.setPayMethods("1001,7");
		saveToken("player01", "secret1");
		final List<String> heard = new ArrayList<>();
		sdk.setListener(new DGC.GameListener() {
			public void onUserLoggedIn(Player p) {
				heard.add(p.nickname);
			}

			public void onUserLoggedIn() {
				heard.add("()");
			}

			public void onSinaStatusUpdateFailed(String message) {
			}

			public void onClickExitGameAlert(boolean exit) {
			}
		});
		// Queued before login, it runs after both login callbacks and is not repeated by the
		// second autoLogin.
		RequestQueue.getInstance().add("postMessage", () -> heard.add("queued"));
		// a phone on a mobile network (the payment upload asks for the network first)
		shadowOf(((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()).setExtraInfo("cmnet");
		OrderSaver orders = OrderSaver.getInstance(game);
		// A pending order whose upload needs the network extra info set above.
		orders.saveOrder("p1", "1", "1001", "6", "6");
		sdk.autoLogin();
		// The wait ends only when both stored lists, the config time, the emptied order queue and
		// the pay list chooser are all present.
		waitFor(() -> sdk.storage.contains("achievements") && sdk.storage.contains("leaderboards")
				&& sdk.getLongPreference("key_post_config") != -1 && orders.getPendingOrders().isEmpty()
				&& sdk.storage.contains("p_list_chooser"));
		// Index 1 of the options is 7, the second entry of the server's "1001,7".
		assertEquals("7", sdk.getPaymentOptions(null, 1, true).get(1).id); // the server's pay methods
		assertEquals(Arrays.asList("player01", "()", "queued"), heard);
		assertTrue(sdk.storage.getString("achievements", "").contains("First blood"));
		assertTrue(sdk.storage.getString("leaderboards", "").contains("Top score"));
		assertEquals("player01" + sdk.getString("WELCOME_TO_ZONE"), ShadowToast.getTextOfLatestToast());
		assertEquals("p1", server.payments().get(0).get("product_id"));
		// a second session within the week: no config fetch, no second list load
		orders.saveOrder("p2", "1", "1001", "6", "6");
		sdk.autoLogin();
		waitFor(() -> orders.getPendingOrders().isEmpty());
		assertEquals(Arrays.asList("player01", "()", "queued", "player01", "()"), heard);
		List<String> requests = server.requests();
		// Each fetch appears exactly once across both sessions.
		assertEquals(1, Collections.frequency(requests, "GET /api/game/config"));
		assertEquals(1, Collections.frequency(requests, "GET /api/achievements"));
	}
}
