/*
 * Checks the social calls, the player score, status posting and the countdown against the server
 * object from SdkTest. Before each test the game activity is built, Rec becomes the SDK listener,
 * and account ann is created. logIn saves a token and runs autoLogin. The call helper clears got,
 * runs one SDK call, then returns the first string Rec records, so each assertion sees only that
 * call's callback.
 */
package com.talvetro.gc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvetro.SdkTest;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.PlayerList;
import com.talvetro.gamecenter.resource.Player;
import com.velsavio.siegeherofree.SiegeHeroActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The social calls, the Sina status and the timed-play countdown, as the game makes them. */
public class SocialTest extends SdkTest {
	/**
	 * The failure text expected for any call made without a session.
	 */
	private static final String EXPIRED = "登录已失效，请重新登录";
	private final List<String> got = new ArrayList<>();
	private final Rec rec = new Rec();
	private DGCInternal sdk;
	/**
	 * Set by Rec on the login event; logIn waits until the SDK's current player is a different
	 * object, meaning the player has been loaded again after that event.
	 */
	private Player loginPlayer;
	private String me;

	@Before
	public void startGame() {
		Robolectric.buildActivity(SiegeHeroActivity.class).setup();
		sdk = DGCInternal.getInstance();
		sdk.setListener(rec);
		// addAccount returns the new player's id, which is used as me in server lookups.
		me = server.addAccount("ann", "secret1");
	}

	/** A token from account/token, then the SDK's own login; waits for its reload of the player too. */
	private void logIn() throws Exception {
		saveToken("ann", "secret1");
		sdk.autoLogin();
		waitFor(() -> loginPlayer != null && sdk.getCurrentPlayer() != loginPlayer);
	}

	private String call(Runnable r) throws Exception {
		got.clear();
		r.run();
		// Only the first recorded string is returned, so a call is expected to produce one
		// callback.
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void friendListsAndAddFriend() throws Exception {
		String bob = server.addAccount("bob", "pw"), cat = server.addAccount("cat", "pw");
		// Before login, getFriends fails with the expired-session text.
		assertEquals("failed " + EXPIRED, call(() -> sdk.getFriends(rec)));
		logIn();
		// Bob and cat both follow ann. After ann adds bob, bob is her only friend, both are
		// followers, and only bob is bilateral.
		server.follow(bob, me);
		server.follow(cat, me);
		assertEquals("added", call(() -> sdk.addFriend(bob, rec)));
		// The friend count of the current player rises once the add succeeds.
		assertEquals(1, sdk.getCurrentPlayer().totalFriends);
		assertEquals("failed 玩家不存在", call(() -> sdk.addFriend("999", rec)));
		assertEquals("friends bob", call(() -> sdk.getFriends(rec)));
		assertEquals("followers bob cat", call(() -> sdk.getFollowers(rec)));
		assertEquals("bilateral bob", call(() -> sdk.getBilateral(rec)));
	}

	@Test
	public void messageAndUserInfoWaitForLogin() throws Exception {
		Date birthday = new Date(631152000000L);
		// Both calls are made before login. Idling shows they neither call back nor reach the
		// server yet; they run once a session exists.
		sdk.postMessage("hello", rec);
		sdk.updateUserInfo("Annie", 2, birthday, "hi all", rec);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.isEmpty() && server.messages().isEmpty());
		logIn();
		// After login both held calls complete, in either order, hence contains rather than a list
		// comparison.
		waitFor(() -> got.size() == 2);
		assertTrue(got.contains("posted") && got.contains("updated"));
		assertEquals("hello", server.messages().get(0).get("message"));
		Map<String, Object> p = server.player(me);
		assertEquals("Annie 2 631152000000 hi all", p.get("nickname") + " " + p.get("gender") + " " + p.get("birthday") + " " + p.get("message"));

		Date later = new Date(946684800000L);
		// A null nickname, gender -1 and a null message leave those fields unchanged on the
		// server; only the birthday changes, and the current player shows it too.
		assertEquals("updated", call(() -> sdk.updateUserInfo(null, -1, later, null, rec)));
		assertEquals(later, sdk.getCurrentPlayer().birthday);
		assertEquals("Annie 2", server.player(me).get("nickname") + " " + server.player(me).get("gender"));
		// An empty message is refused with a missing-parameter error.
		assertEquals("failed 缺少参数 message", call(() -> sdk.postMessage("", rec)));
	}

	@Test
	public void unbindAndScore() throws Exception {
		logIn();
		server.bindSns(me, "sina");
		server.setScore(me, "lb1", 1234);
		assertEquals("unbound", call(() -> sdk.unbindSns("sina", rec)));
		assertTrue(((java.util.Set<?>) server.player(me).get("sns")).isEmpty());
		// A second unbind, after the binding is gone, ends in the failure callback.
		assertEquals("unbind failed", call(() -> sdk.unbindSns("sina", rec)));
		assertEquals("score 1234", call(() -> sdk.getPlayerScore("lb1", rec)));
		// Once the session is cleared, the score call fails with the expired-session text.
		sdk.clearSession();
		assertEquals("score failed " + EXPIRED, call(() -> sdk.getPlayerScore("lb1", rec)));
	}

	@Test
	public void sinaStatusMentionsFriends() throws Exception {
		assertEquals("sina failed " + EXPIRED, call(() -> sdk.postSinaStatus("x")));
		logIn();
		server.addSnsFriend(me, "u1", "Bob");
		// The friend with an empty name gets no mention; only the named friends are mentioned,
		// before the text, as the exact string below shows.
		server.addSnsFriend(me, "u2", "");
		server.addSnsFriend(me, "u3", "Cat");
		sdk.postSinaStatus("Playing!");
		waitFor(() -> !server.statuses().isEmpty());
		assertEquals("@Bob @Cat  Playing!", server.statuses().get(0).get("status"));
	}

	@Test
	public void countdownPausesAndResumes() throws Exception {
		// The countdown advances with the main looper's clock: 60000 minus 15 s leaves 45000. A 10
		// s pause keeps 45000, and 5 more seconds give 40000. Another 41 s goes past the remaining
		// 40 s, and the value stops at 0.
		sdk.startCountdown(60000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(45000, sdk.getTimeLeft());
		sdk.pauseCountdown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(45000, sdk.getTimeLeft());
		sdk.resumeCountdown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(40000, sdk.getTimeLeft());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals(0, sdk.getTimeLeft());
	}

	/**
	 * Each nickname gets a leading space, so an empty list gives an empty string and the tag
	 * stands alone.
	 */
	private static String names(PlayerList players) {
		StringBuilder b = new StringBuilder();
		for (Player p : players)
			b.append(' ').append(p.nickname);
		return b.toString();
	}

	/**
	 * Turns each callback into a tagged string in got, so one assertion can tell which callback
	 * fired and with what; the login callback records the player instead.
	 */
	private class Rec implements DGC.getFriendsCallback, DGC.getFollowersCallback, DGC.getBilateralCallback, DGC.addFriendCallback,
			DGC.postMessageCallback, DGC.updateUserInfoCallback, DGC.UnBindSNSCallback, DGC.GetPlayerScoreCallback, DGC.GameListener {
		public void onFriendsGot(PlayerList p) { got.add("friends" + names(p)); }
		public void onFollowersGot(PlayerList p) { got.add("followers" + names(p)); }
		public void onBilateralGot(PlayerList p) { got.add("bilateral" + names(p)); }
		public void onFriendAdded() { got.add("added"); }
		public void onMessagePost() { got.add("posted"); }
		public void onUserInfoUpdated() { got.add("updated"); }
		public void onFailed(String message) { got.add("failed " + message); }
		public void onunBindSuccess() { got.add("unbound"); }
		public void onunBindFailed() { got.add("unbind failed"); }
		public void onScoreFetched(long score) { got.add("score " + score); }
		public void onScoreFetchFail(String message) { got.add("score failed " + message); }
		public void onSinaStatusUpdateFailed(String message) { got.add("sina failed " + message); }
		public void onUserLoggedIn(Player player) { loginPlayer = player; }
		public void onUserLoggedIn() { }
		public void onClickExitGameAlert(boolean exit) { }
	}
}
