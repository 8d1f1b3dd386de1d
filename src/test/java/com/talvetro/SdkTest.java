/*
 * Gives each Robolectric test a freshly reset SDK. The SDK's cached statics are nulled by
 * reflection, both billing interfaces are marked unpaid, and a StandInServer is started on its
 * default port, then stopped after the test. Helpers fetch a login token through the real request
 * path and pump the main looper until a condition holds.
 */
package com.talvetro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.emagsoftware.gamebilling.api.GameInterface;
import cn.game189.sms.SMS;

import com.talvetro.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Base of the SDK's tests: a fresh SDK and stand-in server for each test, on the port that
 * skynet_config.txt names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Nulling these fields makes lazily built singletons such as OrderSaver's be built again,
		// so no state carries over between tests. A renamed field makes this setup fail.
		for (String name : new String[] { "com.talvetro.gc.DGCInternal", "com.talvetro.gamecenter.payment.PaymentAPI",
				"com.talvetro.gc.data.OrderSaver", "com.talvetro.analytics.FileStore" })
			setStatic(name, "instance", null);
		// The open editor is dropped as well, so statuses a previous test left uncommitted are
		// never written.
		setStatic("com.talvetro.gc.data.OfflineOrderStore", "pending", null);
		setStatic("com.talvetro.analytics.EventTracker", "INSTANCE", null);
		setStatic("com.talvetro.gamecenter.ui.ResourceDirs", "resourceDir", null);
		GameInterface.setPaid(false);
		SMS.setPaid(false);
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void setStatic(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Asks account/token for the pair of that account and sets and saves it as the SDK's login does. */
	protected static void saveToken(String loginName, String password) throws Exception {
		final com.talvetro.gc.DGCInternal sdk = com.talvetro.gc.DGCInternal.getInstance();
		com.talvetro.lib.http.HttpRequest request = com.talvetro.lib.internal.RequestFactory.create(0);
		request.addParameter("login_name", loginName);
		request.addParameter("login_password", password);
		request.setListener(new com.talvetro.lib.http.HttpRequest.TokenListener() {
			public void onTokenReceived(String token, String tokenSecret) {
				sdk.setAccessToken(token);
				sdk.setAccessTokenSecret(tokenSecret);
				sdk.saveAccessToken(token, tokenSecret);
			}

			public void onTokenFailed(com.talvetro.lib.internal.ApiError error) {
			}
		});
		// send answers on the main looper, so the token arrives only while waitFor idles that
		// looper. A failed request leaves the preference unset, and waitFor times out.
		request.send();
		waitFor(() -> sdk.getPreference("token") != null);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the posted callbacks, such as HttpClient's results, before the condition
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// The deadline is checked after the condition, so a condition met on the last pass
			// still succeeds.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
