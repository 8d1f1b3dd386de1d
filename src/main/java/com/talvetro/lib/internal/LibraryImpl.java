package com.talvetro.lib.internal;

import com.talvetro.gamecenter.resource.ResourceResult;

public final class LibraryImpl {
	/**
	 * Unlike ApiCallback.onLoginFailed, no attempt count is passed.
	 */
	public interface LoginListener {
		void onLoginSuccess(ResourceResult result);

		void onLoginFailed(ApiError error);
	}

	/** A social account bound to the player. */
	public static final class SnsBinding {
		public String type;
		public String nickname;
	}
}
