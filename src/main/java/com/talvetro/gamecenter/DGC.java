/*
 * Groups, under one final holder class, the listener and callback interfaces that the game
 * implements to receive SDK results. Most come in pairs: one method for success, often carrying
 * the fetched value, and one for failure with a message. None has a default method, so an
 * implementation must supply every method.
 */
package com.talvetro.gamecenter;

import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.resource.Player;

/**
 * What the game hands the SDK to hear its results.
 */
public final class DGC {
	public interface LoginListener {
		void onUserLoggedIn(Player player, String channel, String appId, String openId, String sessionId);

		void onLoginCanceled();
	}

	/** Told of logins made without the dialog, Sina status failures and the exit alert. */
	public interface GameListener {
		/**
		 * There are two overloads, with and without a Player, so an implementation must handle
		 * both.
		 */
		void onUserLoggedIn(Player player);

		void onUserLoggedIn();

		void onSinaStatusUpdateFailed(String message);

		void onClickExitGameAlert(boolean exit);
	}

	public interface ExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface RedeemListener {
		void onRedeemSucceed(PayableProduct product);

		void onRedeemFail(String message);
	}

	public interface GetPlayerScoreCallback {
		void onScoreFetched(long score);

		void onScoreFetchFail(String message);
	}

	public interface UnBindSNSCallback {
		void onunBindSuccess();

		void onunBindFailed();
	}

	public interface addFriendCallback {
		void onFriendAdded();

		void onFailed(String message);
	}

	public interface postMessageCallback {
		void onMessagePost();

		void onFailed(String message);
	}

	public interface updateUserInfoCallback {
		void onUserInfoUpdated();

		void onFailed(String message);
	}

	/**
	 * The three player-list callbacks differ only in which relation they deliver, and each
	 * receives a PlayerList.
	 */
	public interface getFriendsCallback {
		void onFriendsGot(PlayerList players);

		void onFailed(String message);
	}

	public interface getFollowersCallback {
		void onFollowersGot(PlayerList players);

		void onFailed(String message);
	}

	public interface getBilateralCallback {
		void onBilateralGot(PlayerList players);

		void onFailed(String message);
	}
}
