/*
 * Runs the game activity against the server and checks what the analytics code posts and what the
 * config returns. The first test pays for an item, tracks one event with a parameter and pauses.
 * It then searches the stats posts for the expected event path, counts and uuid. After wiping the
 * preferences and resuming, it checks that the session counts carry on for the same uuid. The
 * second test reads config keys, the social-login URLs and the product list as the asset files
 * give them.
 */
package com.talvetro.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.talvetro.SdkTest;
import com.talvetro.config.assets.AssetConfig;
import com.talvetro.gamecenter.config.SdkConfig;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gc.DGCInternal;
import com.velsavio.siegeherofree.SiegeHeroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.List;

public class EventTrackerTest extends SdkTest {
	private String posted() {
		// Every stats post the server has seen so far, joined so that one contains check covers
		// them all.
		return String.join(";", server.statsPosts());
	}

	@Test
	public void sessionAndPaymentEventsReachTheStatsAddress() throws Exception {
		// Mounted external storage is set before the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<SiegeHeroActivity> game = Robolectric.buildActivity(SiegeHeroActivity.class).setup();
		DGCInternal sdk = DGCInternal.getInstance();
		EventTracker.setEventPrefix(false, "free_");
		Item item = PaymentAPI.getInstance(sdk.getContext()).productsList().get(0);
		sdk.purchase(sdk.getPaymentOptions(item, 1, false).get(0), item); // pay method 1001: event 09
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("count", "1");
		EventTracker.trackEventWithParams("25", params);
		game.pause();
		String uuid = PreferenceManager.getDefaultSharedPreferences(sdk.getContext()).getString("short_uuid", null);
		// Waits for the post that closes the session: two events, path start/09/25 with slashes
		// encoded as %2F, and the same uuid. The checks below read the posts gathered by then.
		waitFor(() -> posted().contains(",total_event=2,e_path=start%2F09%2F25,day_index=1,uuid=" + uuid));
		String posted = posted();
		assertTrue(posted, posted.contains("YOUR_APP_KEY_new:channel=1,uuid=" + uuid));
		// Each event carries the path before it: 09 sees only start, and 25 sees start/09.
		assertTrue(posted, posted.contains("09:e_path=start,day_index=1,uuid=" + uuid));
		assertTrue(posted, posted.contains("25:count=1,e_path=start%2F09,day_index=1,uuid=" + uuid));
		// With the first argument false, the "free_" prefix appears in no posted text.
		assertFalse(posted, posted.contains("free_"));

		// The SD-card copy keeps the device known when the app's own preferences are wiped.
		PreferenceManager.getDefaultSharedPreferences(sdk.getContext()).edit().clear().commit();
		game.resume();
		// After the wipe, the same uuid and day_index 1 must come back, with open and today counts
		// of 2.
		waitFor(() -> posted().contains("_session:channel=1,open_index=2,today_index=2,day_index=1,uuid=" + uuid));
	}

	@Test
	public void configAnswersFromTheAssetFiles() {
		Robolectric.buildActivity(SiegeHeroActivity.class).setup();
		DGCInternal sdk = DGCInternal.getInstance();
		// Config values come from the asset files and point at the local server; an unknown key
		// gives an empty string, not null.
		assertEquals("http://127.0.0.1:18480/c", sdk.getConfig("stats_url"));
		assertEquals("", sdk.getConfig("no_such_key"));
		assertEquals("http://127.0.0.1:18480/sns/qq/callback", SdkConfig.socialLoginCallbackUrl);
		assertEquals("http://127.0.0.1:18480/sns/qq/login", new AssetConfig(sdk.getContext()).getSocialLogin().qqLoginUrl);
		List<Item> products = PaymentAPI.getInstance(sdk.getContext()).productsList();
		// Products keep the asset list's order, so index 1 is gold_pack.
		assertEquals("gold_pack", products.get(1).product.identifier);
	}
}
