package com.talvetro.lib.internal;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.ResourceResult;

/**
 * Hooks of a background login. onLoggedIn and onSuccess are the older names of onLoginSuccess,
 * onFailure that of onLoginFailed: the defaults forward to them.
 */
public abstract class ApiCallback {
	/**
	 * Override this or the older names: the default calls onLoggedIn, then onSuccess.
	 */
	public void onLoginSuccess(ResourceResult result) {
		onLoggedIn(result);
		onSuccess(result);
	}

	public void onLoginFailed(ApiError error, int attempts) {
		onFailure(error, attempts);
	}

	public void onLoggedIn(ResourceResult result) {
	}

	public void onSuccess(ResourceResult result) {
	}

	public void onFailure(ApiError error, int attempts) {
	}

	public void onPlayerLoaded(Player player) {
	}
}
